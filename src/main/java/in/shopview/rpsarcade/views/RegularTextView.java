/*
 * A TextView that adds nothing to the platform one beyond its layout-inflation constructor.
 */
package in.shopview.rpsarcade.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegularTextView extends TextView {

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
