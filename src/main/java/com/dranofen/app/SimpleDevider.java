/*
 * Draws thin separator lines between RecyclerView rows in a color read once from resources in the
 * constructor, so each onDraw pass only paints rectangles.
 */
package com.dranofen.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranofen.mp3converter.R;

/**
 * Draws a one pixel line under each row of a RecyclerView but the last.
 */
public class SimpleDevider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public SimpleDevider(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The loop stops one short of the child count, so the last attached child gets no line:
        // with 5 rows on screen 4 lines are drawn, and with 0 or 1 child none.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
