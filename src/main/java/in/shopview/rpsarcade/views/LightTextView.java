/*
 * A TextView whose constructor replaces the layout's typeface with the platform's light sans-serif
 * family at normal weight.
 */
package in.shopview.rpsarcade.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LightTextView extends TextView {

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
