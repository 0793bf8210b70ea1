// Stand-in for the accessibility helper SDK's AccessibilityHelper: no accessibility automation, so onPause does nothing.
package com.imusic.ringshow.accessibilitysuper.util;

public class AccessibilityHelper {
    public void onPause() {
    }
}
