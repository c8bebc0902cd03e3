/*
 * An EditText that adds nothing to the platform one beyond its layout-inflation constructor.
 */
package in.shopview.rpsarcade.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RegularEditText extends EditText {

    public RegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
