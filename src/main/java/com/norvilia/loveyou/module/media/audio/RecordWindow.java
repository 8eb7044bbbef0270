/*
 * A popup that hosts a RecordStatusView and feeds it touch events from a separate view set through
 * setTouchView(). It relays every status change to its listener and closes itself once the status
 * view reports that recording stopped. On closing it detaches the touch view and reports the final
 * status through onDismiss.
 */
package com.norvilia.loveyou.module.media.audio;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.ui.popup.ActivityPopupWindow;

/**
 * 录音窗口
 */
public class RecordWindow extends ActivityPopupWindow implements View.OnTouchListener {


	RecordStatusView statusView;
	View touchView;
	RecordWindowListener listener;

	public RecordWindow(BaseActivity activity) {
		super(LayoutInflater.from(activity).inflate(R.layout.dialog_record_window, null));
		attachActivity(activity);

		statusView = (RecordStatusView) findContentViewById(R.id.record_view);
		statusView.setStatusChangeListener(new RecordStatusView.StatusChangeListener() {
			@Override
			public void onStatusChanged(@RecordStatusView.Status int status) {
				if(listener != null) listener.onStatusChanged(status);
			}

			@Override
			public void onRecordStopped(@RecordStatusView.Status int status) {
				dismiss();
			}
		});
	}

	@Override
	public void showInActivity(int animStyle, int width, int height) {
		super.showInActivity(animStyle, width, height);
		// onShow fires only after the popup is actually shown.
		if(listener != null) listener.onShow();
	}

	public void setTouchView(View touchView){
		touchView.setOnTouchListener(this);
		this.touchView = touchView;
	}

	public void setListener(RecordWindowListener listener){
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if(touchView != null){
			// Detaching keeps later touches on that view from reaching a closed window.
			touchView.setOnTouchListener(null);
		}
		// This is the status at dismissal: 3 after a normal release, or 2 after dragging up or a
		// too-short release.
		if(listener != null) listener.onDismiss(statusView.getStatus());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		statusView.handleTouch(event);
		// Returning false leaves the event unconsumed, so the touch view keeps its own handling.
		return false;
	}


	public static interface RecordWindowListener{

		void onShow();

		void onDismiss(@RecordStatusView.Status int status);

		void onStatusChanged(@RecordStatusView.Status int status);
	}
}
