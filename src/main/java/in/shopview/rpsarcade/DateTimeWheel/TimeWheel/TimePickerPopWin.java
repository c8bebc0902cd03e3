/*
 * Builds a popup for the bottom of the screen in code, using DatePickerPopWin's button and wheel
 * helpers: a button row above hour, minute and AM/PM wheels. The wheels start at the current time,
 * converted to 12-hour form. Confirm reads the three indexes, turns them back into a 24-hour hour,
 * and passes the listener both string forms, with the second always 0. The Builder holds texts,
 * sizes, colours and the listener.
 */
package in.shopview.rpsarcade.DateTimeWheel.TimeWheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.shopview.rpsarcade.DateTimeWheel.DateWheel.DatePickerPopWin;
import in.shopview.rpsarcade.DateTimeWheel.DateWheel.LoopView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A popup at the bottom of the screen with hour (1-12), minute and AM/PM wheels (now first) and Cancel
 * and Confirm buttons. Confirm reports the time as 24-hour numbers, as "HH:mm" and as "hh:mm AM".
 */
public class TimePickerPopWin extends PopupWindow {

    public interface OnTimePickedListener {
        void onTimePickCompleted(int hour, int minute, int second, String time, String timeDescription);
    }

    /**
     * Indexes map to values: hour index i is hour i+1, the minute index is the minute, and
     * meridiem 0 is AM and 1 is PM.
     */
    private final LoopView hourLoopView, minuteLoopView, meridiemLoopView;

    private TimePickerPopWin(final Builder builder) {
        super(builder.context);
        Context context = builder.context;
        Calendar now = Calendar.getInstance();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = DatePickerPopWin.button(context, builder.textCancel, builder.colorCancel, builder.btnTextSize);
        TextView confirm = DatePickerPopWin.button(context, builder.textConfirm, builder.colorConfirm, builder.btnTextSize);
        buttons.addView(cancel);
        // A weight-1 spacer pushes Cancel and Confirm to opposite ends of the row.
        buttons.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        buttons.addView(confirm);
        content.addView(buttons);

        LinearLayout wheels = new LinearLayout(context);
        hourLoopView = DatePickerPopWin.wheel(context, wheels, builder.viewTextSize);
        minuteLoopView = DatePickerPopWin.wheel(context, wheels, builder.viewTextSize);
        meridiemLoopView = DatePickerPopWin.wheel(context, wheels, builder.viewTextSize);
        content.addView(wheels);

        List<String> hours = new ArrayList<>();
        for (int hour = 1; hour <= 12; hour++) {
            hours.add(String.format(Locale.US, "%02d", hour));
        }
        List<String> minutes = new ArrayList<>();
        for (int minute = 0; minute < 60; minute++) {
            minutes.add(String.format(Locale.US, "%02d", minute));
        }
        // Calendar.HOUR runs 0 to 11, with 0 for twelve o'clock, so 0 is mapped to 12 before it
        // becomes index 11; at 3 PM, HOUR is 3 and the index is 2.
        int hour12 = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        hourLoopView.setArrayList(hours, hour12 - 1);
        minuteLoopView.setArrayList(minutes, now.get(Calendar.MINUTE));
        // Calendar.AM_PM is 0 for AM and 1 for PM, which matches the order of this list.
        meridiemLoopView.setArrayList(Arrays.asList("AM", "PM"), now.get(Calendar.AM_PM));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour12 = hourLoopView.getSelectedItem() + 1;
                int minute = minuteLoopView.getSelectedItem();
                boolean pm = meridiemLoopView.getSelectedItem() == 1;
                // Converts 12-hour to 24-hour: hour12 % 12 turns 12 into 0 before 12 is added for
                // PM, so 12 AM is 0, 12 PM is 12 and 3 PM is 15.
                int hour = hour12 % 12 + (pm ? 12 : 0);
                // The listener given to the Builder must be non-null; 3:05 PM gives hour 15,
                // "15:05" and "03:05 PM".
                builder.listener.onTimePickCompleted(hour, minute, 0,
                        String.format(Locale.US, "%02d:%02d", hour, minute),
                        String.format(Locale.US, "%02d:%02d %s", hour12, minute, pm ? "PM" : "AM"));
                dismiss();
            }
        });

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input, such as the back key dismissing it.
        setFocusable(true);
    }

    /**
     * The popup is anchored at the bottom of the activity's decor view, so that window must
     * already be attached.
     */
    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static class Builder {
        private final Context context;
        private final OnTimePickedListener listener;
        private String textConfirm = "Confirm", textCancel = "Cancel";
        /**
         * Sizes are in sp: button text 16 and wheel text 25 by default, applied through
         * DatePickerPopWin.button and wheel.
         */
        private int btnTextSize = 16, viewTextSize = 25;
        private int colorCancel = Color.parseColor("#999999"), colorConfirm = Color.parseColor("#303F9F");

        public Builder(Context context, OnTimePickedListener listener) {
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

        /**
         * Each call makes a new popup from the current settings.
         */
        public TimePickerPopWin build() {
            return new TimePickerPopWin(this);
        }
    }
}
