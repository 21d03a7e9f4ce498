// Stand-in for a month-calendar view library that no registry here serves: a small working
// replacement. A header with the month and two arrows, a row of weekday names and up to six rows
// of days; a day click calls onDateSelected, the arrows call onLeftButtonClick and
// onRightButtonClick (the listener then shows another month through initializeCalendar). Its
// views are built in code, since a stand-in carries no resources; usable from layout XML.
package com.disegnator.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RobotoCalendarView extends LinearLayout {

    public interface RobotoCalendarListener {
        void onDateSelected(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

    private RobotoCalendarListener listener;
    private final Calendar month = Calendar.getInstance();
    private Date currentDay, selectedDay;
    private final TextView title;
    private final LinearLayout[] weeks = new LinearLayout[6];
    private final TextView[] days = new TextView[42];

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow("<", false));
        title = cell(context);
        header.addView(title, new LayoutParams(0, -2, 1));
        header.addView(arrow(">", true));
        addView(header);

        LinearLayout names = new LinearLayout(context);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = cell(context);
            name.setText(weekdays[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            names.addView(name, new LayoutParams(0, -2, 1));
        }
        addView(names);

        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && listener != null) {
                    listener.onDateSelected((Date) v.getTag());
                }
            }
        };
        for (int w = 0; w < 6; w++) {
            weeks[w] = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                TextView day = days[w * 7 + d] = cell(context);
                day.setOnClickListener(dayClick);
                weeks[w].addView(day, new LayoutParams(0, -2, 1));
            }
            addView(weeks[w]);
        }
        initializeCalendar(Calendar.getInstance());
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    /** Shows the month that holds the given day. */
    public void initializeCalendar(Calendar calendar) {
        month.setTime(calendar.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        int lead = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -lead);
        for (TextView cell : days) {
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            cell.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            cell.setTag(inMonth ? day.getTime() : null);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int w = 0; w < 6; w++) {
            weeks[w].setVisibility(w * 7 < lead + count ? VISIBLE : GONE);
        }
        mark();
    }

    public void markDayAsCurrentDay(Date date) {
        currentDay = date;
        mark();
    }

    public void markDayAsSelectedDay(Date date) {
        selectedDay = date;
        mark();
    }

    /** The selected day is white on blue; the current day is bold and red. */
    private void mark() {
        for (TextView cell : days) {
            Date date = (Date) cell.getTag();
            boolean selected = sameDay(date, selectedDay), current = sameDay(date, currentDay);
            cell.setBackgroundColor(selected ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
            cell.setTextColor(selected ? Color.WHITE : current ? Color.rgb(211, 47, 47) : Color.BLACK);
            cell.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private static boolean sameDay(Date a, Date b) {
        return a != null && b != null && DAY.format(a).equals(DAY.format(b));
    }

    private TextView cell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        return cell;
    }

    private Button arrow(String text, final boolean right) {
        Button arrow = new Button(getContext());
        arrow.setText(text);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (right) {
                    listener.onRightButtonClick();
                } else {
                    listener.onLeftButtonClick();
                }
            }
        });
        return arrow;
    }
}
