/*
 * Wraps a TimeSelectView in a dialog: when the view reports a chosen timestamp, the dialog passes
 * it to the listener from setListener, if one is set, and then closes itself.
 */
package com.norvilia.loveyou.module.publish.dialog;

import android.content.Context;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.publish.view.TimeSelectView;
import com.norvilia.loveyou.ui.dialog.BaseDialog;

public class TimeSelectDialog extends BaseDialog {

    TimeSelectView timeView;
    public TimeSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_time_select_view);
        timeView = new TimeSelectView(findViewById(R.id.dialog_root_view));
        timeView.setOnDateSelectListener(new TimeSelectView.DateSelectListener() {
            @Override
            public void onDateSelected(long timeTamp) {
                if(listener != null) listener.onDateSelected(timeTamp);
                dismiss();
            }
        });
    }

    /**
     * Drops the listener as well as clearing the view, so setListener must be called again before
     * the next use.
     */
    public void reset(){
        listener = null;
        timeView.clear();
    }

    TimeSelectView.DateSelectListener listener;
    public void setListener(TimeSelectView.DateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The Long is unboxed, so a null argument throws.
     */
    public void setTime(Long time){
        timeView.setTime(time.longValue());
    }
}
