/*
 * A bare View with only the code and XML constructors; it draws nothing beyond its background and
 * keeps no state.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 看视频赚金币的进度转盘（金币玩法未开放，页面中保持隐藏）
 */
public class KSVideoTurnView extends View {

    public KSVideoTurnView(Context context) {
        super(context);
    }

    public KSVideoTurnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
