/*
 * Draws a count badge: setCount decides whether anything is drawn and asks for a redraw, and draw
 * paints a filled red circle with the count centred in white bold text. Size and position come
 * from the current bounds.
 */
package in.shopview.rpsarcade.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The cart count drawn as a red circle at the top right of an icon's badge layer; nothing is drawn for "0" or "".
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTextRect = new Rect();
    private String mCount = "";
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context) {
        // 10 scaled pixels, so the text follows the user's font-size setting.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // With 48×48 bounds the radius is 12 and the centre is (40, 7), and the circle is drawn
        // with radius 17.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        canvas.drawCircle(centerX, centerY, radius + 5, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextRect);
        // Half the text's measured height is added to the baseline so the digits sit vertically
        // centred on the circle.
        float textHeight = mTextRect.bottom - mTextRect.top;
        canvas.drawText(mCount, centerX, centerY + (textHeight / 2f), mTextPaint);
    }

    public void setCount(String count) {
        mCount = count == null ? "" : count;
        // Only an empty string or exactly "0" hides the badge; "00" or "-1" would still be drawn.
        mWillDraw = !mCount.isEmpty() && !mCount.equalsIgnoreCase("0");
        invalidateSelf();
    }

    /**
     * Alpha and colour filters are ignored, so the paints keep their red and white at full
     * opacity.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
