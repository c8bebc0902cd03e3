/*
 * Builds a popup for the bottom of the screen in code, with no layout file: a button row above
 * three equal-width LoopView wheels for year, month and day. The Builder collects texts, sizes,
 * colours, the year range and the listener, and build() hands it to the private constructor. Wheel
 * positions are indexes, not values: the year is minYear plus the year index, and the month and
 * day are their index plus one. When the year or the month wheel reports a selection, setDays
 * rebuilds the day wheel for that month's length.
 */
package in.shopview.rpsarcade.DateTimeWheel.DateWheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A popup at the bottom of the screen with year, month and day wheels (today first) and Cancel and
 * Confirm buttons. Confirm reports the date, also as "yyyy-MM-dd".
 */
public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    /**
     * Kept so that Confirm and setDays can turn the year wheel's index back into a year.
     */
    private final int minYear;
    private final LoopView yearLoopView, monthLoopView, dayLoopView;

    private DatePickerPopWin(final Builder builder) {
        super(builder.context);
        Context context = builder.context;
        minYear = builder.minYear;
        Calendar today = Calendar.getInstance();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = button(context, builder.textCancel, builder.colorCancel, builder.btnTextSize);
        TextView confirm = button(context, builder.textConfirm, builder.colorConfirm, builder.btnTextSize);
        View space = new View(context);
        buttons.addView(cancel);
        // A zero-width spacer with weight 1 takes all the spare width, which pushes Cancel to the
        // left and Confirm to the right.
        buttons.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        buttons.addView(confirm);
        content.addView(buttons);

        LinearLayout wheels = new LinearLayout(context);
        yearLoopView = wheel(context, wheels, builder.viewTextSize);
        monthLoopView = wheel(context, wheels, builder.viewTextSize);
        dayLoopView = wheel(context, wheels, builder.viewTextSize);
        content.addView(wheels);

        List<String> years = new ArrayList<>();
        for (int year = builder.minYear; year <= builder.maxYear; year++) {
            years.add(String.valueOf(year));
        }
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(String.format(Locale.US, "%02d", month));
        }
        // Today's year becomes index year minus minYear, and setArrayList clamps it if today lies
        // outside the range; Calendar.MONTH is already 0 based, so January is index 0, shown as
        // "01".
        yearLoopView.setArrayList(years, today.get(Calendar.YEAR) - builder.minYear);
        monthLoopView.setArrayList(months, today.get(Calendar.MONTH));
        // This must come after the year and month wheels are set, because setDays reads their
        // selections; day of month minus one is the 0-based index.
        setDays(today.get(Calendar.DAY_OF_MONTH) - 1);
        // The current day index is passed back in, and setArrayList clamps it to the new month:
        // day 31 (index 30) becomes 30 when the month changes to a 30-day month.
        LoopListener daysFollow = new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                setDays(dayLoopView.getSelectedItem());
            }
        };
        yearLoopView.setListener(daysFollow);
        monthLoopView.setListener(daysFollow);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem is clamped to each list, so the values stay in range: year index
                // 5 gives minYear + 5, and month index 1 gives 2 (February).
                int year = minYear + yearLoopView.getSelectedItem();
                int month = monthLoopView.getSelectedItem() + 1;
                int day = dayLoopView.getSelectedItem() + 1;
                // The listener given to the Builder must be non-null, because it is called without
                // a check; dateDesc is zero-padded, so year 2000, month 3, day 7 gives
                // "2000-03-07".
                builder.listener.onDatePickCompleted(year, month, day, String.format(Locale.US, "%d-%02d-%02d", year, month, day));
                dismiss();
            }
        });

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    /**
     * Fills the day wheel with the days of the chosen month and shows the given day (0 based).
     */
    private void setDays(int dayIndex) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, the month and day 1 are set.
        calendar.clear();
        // The month is passed as the 0-based index that Calendar expects; getActualMaximum then
        // gives the month's length, such as 29 for February in a leap year.
        calendar.set(minYear + yearLoopView.getSelectedItem(), monthLoopView.getSelectedItem(), 1);
        List<String> days = new ArrayList<>();
        for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            days.add(String.format(Locale.US, "%02d", day));
        }
        // setArrayList clamps dayIndex, so callers may pass an index past the end of a shorter
        // month.
        dayLoopView.setArrayList(days, dayIndex);
    }

    /**
     * TimePickerPopWin uses this too; the padding is 16dp converted to pixels by screen density,
     * so it is 32px at density 2.
     */
    public static TextView button(Context context, String text, int color, int textSize) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * The wheel is added with zero width and weight 1, so the wheels in one row share its width
     * equally.
     */
    public static LoopView wheel(Context context, LinearLayout parent, int textSize) {
        LoopView loopView = new LoopView(context);
        loopView.setTextSize(textSize);
        parent.addView(loopView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return loopView;
    }

    public void showPopWin(Activity activity) {
        // The popup is anchored to the activity's decor view, so the activity's window must
        // already be attached when this is called.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm = "Confirm", textCancel = "Cancel";
        private int btnTextSize = 16, viewTextSize = 25;
        private int colorCancel = Color.parseColor("#999999"), colorConfirm = Color.parseColor("#303F9F");
        /**
         * By default the range runs from 1900 to one year after the current year, read when the
         * Builder is created; if minYear is greater than maxYear, the year wheel gets no items.
         */
        private int minYear = 1900, maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /**
         * Each call builds a new popup from the Builder's current values.
         */
        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
