/*
 * Paints the 27 characters of LETTERS in equal-height cells down the view and maps the touch
 * height onto the same cells. setLayoutManager, setToastView and setDataSource must all be called
 * before the first touch, because onTouchEvent and scrollTo use them without null checks. The
 * toast is shown and updated on down and move and hidden on up or cancel.
 */
package com.obraren.callshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obraren.callshow.bean.ContactInfo;

import java.util.List;

/**
 * The A–Z,# bar beside the contact list. Touching a letter scrolls the list to the first contact
 * filed under it and shows the letter in the toast view while the finger is down.
 */
public class IndexBar extends View {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearLayoutManager layoutManager;
    private TextView toastView;
    private List<ContactInfo> dataSource;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFA4A8D0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setToastView(TextView toastView) {
        this.toastView = toastView;
    }

    /**
     * The list shown beside the bar, in the same order.
     */
    public void setDataSource(List<ContactInfo> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell height is the view height split into 27 rows; e.g. a 540 px bar gives 20 px per
        // letter.
        float cell = getHeight() / (float) LETTERS.length();
        // Shifting by minus half of ascent plus descent puts each glyph's middle on its cell's
        // middle.
        float baseline = cell / 2 - (paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f, cell * i + baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scales y into a row index; e.g. y 95 on a 540 px bar gives 95 / 540 * 27 = 4.75,
                // truncated to 4, the letter E.
                int index = (int) (event.getY() / getHeight() * LETTERS.length());
                // Drags above or below the bar give indexes outside 0..26, so they are clamped to
                // A or #.
                String letter = String.valueOf(LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, index))));
                toastView.setText(letter);
                toastView.setVisibility(VISIBLE);
                scrollTo(letter);
                // Returning true on ACTION_DOWN keeps the following move and up events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                toastView.setVisibility(GONE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(String letter) {
        // Linear scan for the first contact with exactly this letter; if none matches the list
        // stays put. Offset 0 puts that contact at the list's top edge.
        for (int i = 0; i < dataSource.size(); i++) {
            if (letter.equals(dataSource.get(i).getIndexLetter())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
