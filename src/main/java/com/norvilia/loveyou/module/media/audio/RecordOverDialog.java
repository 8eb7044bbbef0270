/*
 * Shows a finished voice recording in a dialog where the user can play or stop it, see its length
 * on a progress ring, and send it. setAudio() must run before send(). It wires the play toggle,
 * reads the duration through AudioPlayer and builds the audio Photo that buildNode() wraps into
 * the node handed to TextNodePublisher. While audio plays, a handler polls AudioPlayer every 50 ms
 * to refresh the icon and the ring. dismiss() tears down both the polling and the playback.
 */
package com.norvilia.loveyou.module.media.audio;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.publish.controller.TextNodePublisher;
import com.norvilia.loveyou.module.publish.upload.callback.UploadCallback;
import com.norvilia.loveyou.ui.dialog.BaseDialog;
import com.norvilia.loveyou.ui.view.CircularProgressBar;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.Collections;

/**
 * 语音录制完成对话框
 */
public class RecordOverDialog extends BaseDialog {

	private ImageView playIcon;
	private CircularProgressBar progressBar;
	private TextView timeText;

	private TextNodePublisher publisher;
	private Photo photo;
	private String text;
	private String audioPath;

	public RecordOverDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_record_over_view);
		// The context must be a BaseActivity, or this cast throws.
		publisher = new TextNodePublisher((BaseActivity) context);
		setCancelButton(AppResources.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setSendButton(AppResources.getString(R.string.action_send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventAgent.logEvent("EVENT_MUTUAL_BUILD_AUDIO_SUCCESS2");
				send();
			}
		});

		progressBar = ((CircularProgressBar) findViewById(R.id.audio_play_progress));
		progressBar.setMax(100);
		progressBar.setCircleWidth(ScreenUtils.dpToPx(1.2f));
		progressBar.setBackgroundColor(AppResources.getColor(R.color.app_gray_s));
		progressBar.setPrimaryColor(AppResources.getColor(R.color.app_color));
		playIcon = ((ImageView) findViewById(R.id.audio_play_icon));
		timeText = ((TextView) findViewById(R.id.audio_time));
		// Back press does not close the dialog; closing goes through dismiss(), which also stops
		// playback.
		setCancelable(false);
	}


	/**
	 * 格式化录音时间
	 */
	private String formatDuration(int duration) {
		// Turns seconds into "mm:ss" with minutes wrapped at 60: 75 gives "01:15", and 3725 gives
		// "02:05".
		return String.format("%02d", duration / 60 % 60) + ":" + String.format("%02d", ((duration % 60)));
	}

	private SafeHandler handler = new SafeHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Each poll tick refreshes the icon and the ring, then reschedules itself, so the
				// loop runs until clearAll() removes the pending message.
				case 1: {
					boolean isPlaying = AudioPlayer.isPlayingPath(audioPath);
					playIcon.setImageResource(isPlaying ? R.drawable.ic_audio_play_stop : R.drawable.ic_audio_play_play);
					progressBar.setProgress(AudioPlayer.getProgress(audioPath));
					handler.sendEmptyMessageDelayed(1, 50);
					break;
				}
			}
		}
	};

	/**
	 * 设置取消按钮
	 *
	 * @param title    按钮标题
	 * @param listener 点击回调
	 */
	public RecordOverDialog setCancelButton(String title, View.OnClickListener listener) {
		((TextView) findViewById(R.id.message_dialog_cancel)).setText(title);
		if (listener != null) {
			findViewById(R.id.message_dialog_cancel).setOnClickListener(listener);
		}
		return this;
	}


	/**
	 * 设置音频文件
	 *
	 * @param audioPath 音频文件地址
	 */
	public RecordOverDialog setAudio(String text, final String audioPath) {
		this.audioPath = audioPath;
		this.text = text;
		findViewById(R.id.play_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing any running poll loop first keeps a second click from starting a
				// parallel one.
				handler.clearAll();
				// 如果音频当前正在播放, 则直接停止播放
				if (AudioPlayer.isPlayingPath(audioPath)) {
					// stop() also calls the playback listener's onComplete, which resets these
					// same views.
					AudioPlayer.stop();
					playIcon.setImageResource(R.drawable.ic_audio_play_play);
					progressBar.setProgress(0);
				} else {
					AudioPlayer.play(audioPath, new AudioPlayer.PlayerListener() {
						@Override
						public void onPrepared(String path) {
						}
						@Override
						public void onComplete() {
							playIcon.setImageResource(R.drawable.ic_audio_play_play);
							progressBar.setProgress(0);
							handler.clearAll();
						}
						@Override
						public void onError(int what, String message) {
							ToastUtils.showToast(message);
							playIcon.setImageResource(R.drawable.ic_audio_play_play);
							progressBar.setProgress(0);
							handler.clearAll();
						}
					});
					// Polling starts shortly after playback begins, so the first tick already
					// shows the stop icon.
					handler.sendEmptyMessageDelayed(1, 10);
				}
			}
		});

		// Milliseconds become whole seconds, so a clip under one second yields 0 and send() later
		// refuses it. duration() leaves a prepared but unstarted player, so the progress read
		// below is 0.
		int duration = AudioPlayer.duration(audioPath) / 1000;
		timeText.setText(formatDuration(duration));
		playIcon.setImageResource(R.drawable.ic_audio_play_play);
		progressBar.setProgress(AudioPlayer.getProgress(audioPath));

		photo = new Photo();
		photo.setLocal_read_status(0);
		photo.setSource_addr(audioPath);
		photo.setFormat("mp3");
		photo.setType(3);
		// The size field holds the duration in seconds, not a byte count.
		photo.setSize(duration);

		return this;
	}

	/**
	 * 发送录音
	 */
	public void send() {
		// Publishing is refused if setAudio() was never called, the text is empty, the duration
		// rounded to zero seconds or the file no longer exists.
		if (photo == null || StringUtils.isEmptyOrNull(text) || photo.getSize() == 0 || !FileCacheManager.fileExists(photo.getSource_addr())) {
			ToastUtils.showToast("参数错误");
			return;
		}
		publisher.publish(buildNode(), text, new UploadCallback() {
			@Override
			public void onSuccess(String error) {
				Logger.logDebugTagged("RecordOverDialog", "onBuildFailure :" + error);
			}

			@Override
			public void onWarning(String error) {
				Logger.logDebugTagged("RecordOverDialog", "onBuildFailure :" + error);
			}

			@Override
			public void onError(String error) {
				Logger.logDebugTagged("RecordOverDialog", "onStartUpload :" + error);
				// Within the publish flow only an error closes the dialog; success and warnings
				// leave it open.
				dismiss();
			}

			@Override
			public void onMessage(String nodeId) {
				Logger.logDebugTagged("RecordOverDialog", "onStoreSuccess :" + nodeId);
			}

			@Override
			public void onCode(int code) {
				// Code 0 shows a network failure toast and code 1 a save failure; any other code
				// is only logged.
				switch (code) {
					case 0: {
						ToastUtils.showToast(R.string.connect_network_fail);
						break;
					}
					case 1:
						ToastUtils.showToast(R.string.save_fail);
						break;
				}
				Logger.logDebugTagged("RecordOverDialog", "onStoreFailure :" + code);
			}
		});
	}


	private WMNode buildNode() {
		Node node = new Node();
		node.setPublish_time(DateUtils2.formatTime(System.currentTimeMillis()));
		// The node's device token is the hardware serial.
		node.setDevice_token(Build.SERIAL);
		node.setTimestamp(System.currentTimeMillis());
		node.setNode_type(0);
		node.setActiveNode(2);

		WMNode wmNode = new WMNode(node);
		// The node carries exactly one attachment: the audio entry built in setAudio().
		wmNode.setPhoto(Collections.singletonList(photo));
		return wmNode;
	}


	/**
	 * 设置发送按钮
	 *
	 * @param title    按钮标题
	 * @param listener 点击回调
	 */
	public RecordOverDialog setSendButton(String title, View.OnClickListener listener) {
		((TextView) findViewById(R.id.message_dialog_sure)).setText(title);
		if (listener != null) {
			findViewById(R.id.message_dialog_sure).setOnClickListener(listener);
		}
		return this;
	}

	@Override
	public void dismiss() {
		// Stopping the poll loop and releasing the shared player keeps audio from continuing after
		// the dialog closes.
		handler.clearAll();
		AudioPlayer.stop();
		super.dismiss();
	}

}
