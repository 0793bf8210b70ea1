/*
 * A TextureView that can crop a video so it fills the view.
 */
package com.obraren.callshow.media;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 来电视频画面
 */
public class CallTextureView extends TextureView {

    public CallTextureView(Context context) {
        super(context);
    }

    public CallTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按视频尺寸居中裁剪：铺满视图，超出部分以中心为准裁掉
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // This uses the view's laid-out size, so it must run after layout. Example: a 1080×1920
        // view showing a 1280×720 video gives scaleX 0.84 and scaleY 2.67.
        float scaleX = 1f * getWidth() / videoWidth;
        float scaleY = 1f * getHeight() / videoHeight;
        float maxScale = Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        // The TextureView stretches the video to the view by default. With the example sizes, x is
        // scaled by 3.16 and y by 1 about the centre, which restores the aspect ratio and crops
        // the sides.
        matrix.setScale(maxScale / scaleX, maxScale / scaleY, getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }
}
