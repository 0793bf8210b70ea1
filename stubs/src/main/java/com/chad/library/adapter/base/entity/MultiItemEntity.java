// Stand-in for BRVAH 2.x MultiItemEntity: an item that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The item's view type. */
    int getItemType();
}
