/*
 * Holds one shared default value, a named empty string constant.
 */
package com.obraren.callshow.config;

/**
 * @describe 默认值常量
 */
public interface DefaultValues {

    String EMPTY = "";

}
