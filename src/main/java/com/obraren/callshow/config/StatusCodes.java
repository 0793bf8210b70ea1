/*
 * Defines integer status codes whose constant names carry only their numbers; their meaning comes
 * from the code that compares against them.
 */
package com.obraren.callshow.config;

/**
 * 状态码
 */
public interface StatusCodes {

    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;

    int CODE_100 = 100;
    int CODE_101 = 101;
    int CODE_102 = 102;
    int CODE_103 = 103;
    int CODE_104 = 104;

    int CODE_200 = 200;

    int CODE_201 = 201;
    int CODE_202 = 202;
    int CODE_299 = 299;

}
