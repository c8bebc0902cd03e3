/*
 * A TextView whose constructor swaps whatever typeface the layout set for the platform's default
 * bold one.
 */
package in.shopview.rpsarcade.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
