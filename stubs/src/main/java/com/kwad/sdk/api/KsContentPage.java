// Stand-in for the Kuaishou content feed page: only the type of the extra pages an app can put in the feed.
package com.kwad.sdk.api;

import android.view.View;

public interface KsContentPage {

    /** An extra page in the feed; the feed calls the page hooks, which do nothing unless overridden. */
    abstract class SubShowItem {
        public abstract View instantiateItem();

        public abstract int getItemViewType();

        public void onPageVisibleChange(boolean visibleToUser) {
        }

        public void onPageCreate() {
        }

        public void onPageResume() {
        }

        public void onPagePause() {
        }

        public void onPageDestroy() {
        }
    }
}
