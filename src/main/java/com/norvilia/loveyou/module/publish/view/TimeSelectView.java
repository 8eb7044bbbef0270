package com.norvilia.loveyou.module.publish.view;

import android.view.View;
import android.widget.DatePicker;

import com.norvilia.loveyou.R;

import java.util.Calendar;

/**
 * Date picker bound to the views of dialog_time_select_view: the picker shows the time set, and
 * the sure button hands the picked day (keeping the time of day) to the listener.
 */
public class TimeSelectView {

    public interface DateSelectListener {
        void onDateSelected(long time);
    }

    private final DatePicker datePicker;
    private final Calendar calendar = Calendar.getInstance();
    private DateSelectListener listener;

    public TimeSelectView(View root) {
        datePicker = (DatePicker) root.findViewById(R.id.date_picker);
        root.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (listener != null) listener.onDateSelected(calendar.getTimeInMillis());
            }
        });
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public void setTime(long time) {
        calendar.setTimeInMillis(time);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void clear() {
        listener = null;
    }
}
