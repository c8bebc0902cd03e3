// Stand-in for swipelayout's SwipeLayout: the served 1.2.0 is built on the old support library, whose
// resources clash with androidx under aapt. Like the library, the first child is the bottom view (e.g. a
// delete button) and the last child the surface; open() slides the surface aside to show the bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open() {
        if (getChildCount() < 2) {
            return;
        }
        View bottom = getChildAt(0);
        View surface = getChildAt(getChildCount() - 1);
        surface.setTranslationX(-bottom.getWidth());
    }
}
