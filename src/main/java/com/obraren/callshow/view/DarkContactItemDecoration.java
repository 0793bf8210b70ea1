/*
 * getItemOffsets and onDraw both decide through isGroupStart, so the 28 dp gap opened above an
 * item and the strip painted into it match. Both read the shared contacts list by adapter
 * position, so its order has to match the adapter's. Each strip is a dark rectangle with the
 * letter drawn in 13 sp text.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.bean.ContactInfo;

import java.util.List;

/**
 * Draws the index letter as a header above the first contact of each letter group.
 */
public class DarkContactItemDecoration extends RecyclerView.ItemDecoration {

    private final List<ContactInfo> contacts;
    private final int headerHeight;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param contacts the adapter's list itself, so later changes are seen
     */
    public DarkContactItemDecoration(Context context, List<ContactInfo> contacts) {
        this.contacts = contacts;
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        backgroundPaint.setColor(0xFF262B52);
        textPaint.setColor(0xFFA4A8D0);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // getChildAdapterPosition gives NO_POSITION (-1) for a view being removed; isGroupStart
        // turns that into no offset.
        if (isGroupStart(parent.getChildAdapterPosition(view))) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isGroupStart(position)) {
                continue;
            }
            // The strip sits in the offset space directly above the child, so it runs from the
            // child's top minus headerHeight to its top.
            int bottom = child.getTop();
            canvas.drawRect(parent.getPaddingLeft(), bottom - headerHeight, parent.getWidth() - parent.getPaddingRight(), bottom, backgroundPaint);
            // Centres the glyphs vertically: ascent is negative, so subtracting half of ascent
            // plus descent from the strip's middle lowers the baseline. E.g. bottom 200, header 56
            // px, ascent -20, descent 6 gives 200 - 28 + 7 = 179.
            float baseline = bottom - headerHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
            // The letter starts half a strip height in from the list's left padding.
            canvas.drawText(contacts.get(position).getIndexLetter(), parent.getPaddingLeft() + headerHeight / 2f, baseline, textPaint);
        }
    }

    private boolean isGroupStart(int position) {
        // Positions outside the list, including -1, are never group starts.
        if (position < 0 || position >= contacts.size()) {
            return false;
        }
        // Position 0 starts a group; any other starts one when its letter differs from the
        // previous one by equals, so letters must be non-null and the list grouped by letter for
        // each letter to get a single header.
        return position == 0 || !contacts.get(position).getIndexLetter().equals(contacts.get(position - 1).getIndexLetter());
    }
}
