/*
 * Drives the hold-to-record overlay as a small state machine over an int status. 0 means
 * recording, 1 means the finger is dragged above the view, 3 a normal release, 2 a release after
 * dragging up, and 4 a release that came too early. handleTouch() moves between these states. A
 * handler ticking every 200 ms counts down a 60 second budget and refreshes either the elapsed
 * time or the final ten-second countdown ring. After a release it posts message 6, which reports
 * onRecordStopped. The listener also hears every setStatus() call and every tick.
 */
package com.norvilia.loveyou.module.media.audio;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.ui.view.CircularProgressBar;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 录音状态View
 */
public class RecordStatusView extends LinearLayout {
	private CircularProgressBar progressBar; // 倒计时进度条
	private TextView countdownText; // 倒计时文字

	private ImageView icon;
	private TextView timeText;
	private TextView tipText;
	private View countdownLayout;
	private View recordLayout;
	private StatusChangeListener statusListener;

	@Retention(RetentionPolicy.SOURCE)
	public static @interface Status {
	}

	private int status = -1;
	/**
	 * Remaining recording time in ms; startTimer() resets it to 60000 and each tick subtracts 200.
	 */
	private int leftMillis = 60000;

	public RecordStatusView(Context context) {
		this(context, null);
	}

	public RecordStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_record_view, this, true);
		icon = (ImageView) view.findViewById(R.id.record_icon);
		tipText = (TextView) view.findViewById(R.id.record_tip);
		timeText = (TextView) view.findViewById(R.id.record_time);

		progressBar = (CircularProgressBar) view.findViewById(R.id.record_progress);
		countdownText = (TextView) view.findViewById(R.id.record_countdown_text);
		countdownLayout = view.findViewById(R.id.countdown_layout);
		recordLayout = view.findViewById(R.id.record_layout);

		progressBar.setBackgroundColor(0);
		progressBar.setPrimaryColor(-1);
		progressBar.setCircleWidth(ScreenUtils.dpToPx(1f));
		progressBar.setMax(10);
		progressBar.setProgress(10);
		progressBar.setClockwise(false);

		// Counting starts as soon as the view is built, and ACTION_DOWN restarts it.
		startTimer();
	}

	private void startTimer() {
		leftMillis = 60 * 1000;
		setStatus(0);
		handler.clearAll();
		handler.sendEmptyMessageDelayed(1, 200);
	}

	private String getTimeStr() {
		return String.format("%02d", getLeftTime() / 60 % 60) + ":" + String.format("%02d", ((getLeftTime() % 60)));
	}

	public void handleTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				startTimer();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger has moved above this view's top edge.
				if (event.getY() < 0) {
					if (status != 1) {
						setStatus(1);
					}
				} else {
					if (status != 0) {
						setStatus(0);
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// A release in state 0 becomes 3 and a release in state 1 becomes 2; other states
				// are left as they are.
				if (status == 0) {
					setStatus(3);
				}else if (status == 1) {
					setStatus(2);
				}
				break;
			}
		}
	}

	public int getLeftTime() {
		return leftMillis / 1000;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		switch (status) {
			case 0:
			case 1: {
				if(getLeftTime() < 0){
					setStatus(3);
					break;
				}
				// This is the last ten seconds: leftMillis 9800 gives 9, so the view switches to
				// the counterclockwise ring, whose max is 10.
				if (getLeftTime() <= 9) {
					countdownLayout.setVisibility(View.VISIBLE);
					recordLayout.setVisibility(View.GONE);
					progressBar.setProgress(getLeftTime());
					countdownText.setText(String.valueOf(getLeftTime()));

					tipText.setText(status == 0 ? R.string.zone_record_tip1 : R.string.zone_record_tip2);
					// Ticks reach 200 ms left (60000 - 299 * 200), which is under 300, so
					// recording ends on its own as status 3.
					if(leftMillis < 300){
						setStatus(3);
					}
				} else {
					countdownLayout.setVisibility(View.GONE);
					recordLayout.setVisibility(View.VISIBLE);
					timeText.setText(getTimeStr());
					icon.setImageResource(R.drawable.ic_record_ing);

					tipText.setText(status == 0 ? R.string.zone_record_tip1 : R.string.zone_record_tip2);
				}
				break;
			}
			case 3: {
				// A release counts as too short while at least 59 whole seconds remain, meaning no
				// more than 1000 ms has counted down. For example, leftMillis 59200 shows the
				// failure and moves to 4; otherwise the status stays 3.
				if ((60 - getLeftTime()) < 2) {
					countdownLayout.setVisibility(View.GONE);
					recordLayout.setVisibility(View.VISIBLE);
					timeText.setText("");
					icon.setImageResource(R.drawable.ic_record_fail);
					tipText.setText(R.string.zone_record_tip3);
					setStatus(4);
				}
				break;
			}
		}
		if(statusListener != null) statusListener.onStatusChanged(status);
	}


	private SafeHandler handler = new SafeHandler() {
		int delayMillis = 200;
		@Override
		public void handleMessage (Message msg){
			if(statusListener != null) statusListener.onStatusChanged(status);
			switch (msg.what) {
				case 1: {
					switch (status) {
						// Before any status is set, the handler just keeps polling.
						case -1: {
							sendEmptyMessageDelayed(1, delayMillis);
							break;
						}
						case 0:
						case 1: {
							// 每次刷新扣减剩余录音时间
							leftMillis -= delayMillis;
							// Re-applying the same status redraws the time or countdown and may
							// trigger the automatic finish.
							setStatus(status);
							sendEmptyMessageDelayed(1, delayMillis);
							break;
						}
						case 3: {
							setStatus(3);
							// 清除待处理的消息
							clearAll();
							sendEmptyMessageDelayed(6, delayMillis);
							break;
						}
						case 2: {
							setStatus(2);
							clearAll();
							sendEmptyMessageDelayed(6, delayMillis);
							break;
						}
						case 4: {
							// A too-short release is reported as 2, with an 800 ms delay so the
							// failure tip stays visible longer.
							setStatus(2);
							clearAll();
							sendEmptyMessageDelayed(6, 800);
							break;
						}
					}
					break;
				}
				case 6:{
					if(statusListener != null) statusListener.onRecordStopped(status);
					break;
				}
			}
		}
	};

	public void setStatusChangeListener(StatusChangeListener statusListener){
		this.statusListener = statusListener;
	}

	/**
	 * 状态改变事件回调
	 */
	public interface StatusChangeListener{

		void onStatusChanged(@Status int status);
		/**
		 *  停止录音
		 */
		void onRecordStopped(@Status int status);
	}
}
