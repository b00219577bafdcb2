/*
 * Horizontal scroll view that jumps to its right end after every layout pass, keeping the
 * rightmost content in view.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            // Runs after super.onLayout so the child's new width sets the scroll range.
            fullScroll(View.FOCUS_RIGHT);
        } catch (Exception e) {

        }
    }
}
