// Stand-in for BRVAH 2.x MultiItemEntity (obfuscated name c): an item that names its view type.
package com.chad.library.adapter.base.entity;

public interface c {
    /** The item's view type. */
    int a();
}
