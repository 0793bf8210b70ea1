// Stand-in for BRVAH 2.x LoadMoreView: the type of a list's load-more footer (the stand-in adapter draws none).
package com.chad.library.adapter.base.loadmore;

public abstract class LoadMoreView {
}
