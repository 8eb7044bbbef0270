/*
 * Records microphone input into a new timestamped MP3 file in the app's audio cache directory, one
 * recording at a time through static state. startRecord() ends any current recording first, and
 * stopRecord() returns the finished file's path.
 */
package com.norvilia.loveyou.module.media.audio;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 音频录音机
 */
public class AudioRecorder {

	private static com.czt.mp3recorder.MP3Recorder recorder;
	private static String filePath;

	public static void startRecord() {
		stopRecord();

		filePath = FileCacheManager.getInstance(AppConfig.appContext).getAudiosDir() + "/AUD_" + System.currentTimeMillis() + ".mp3";
		Logger.logDebugTagged("RecordService", "startRecord filePath=" + filePath);

		recorder = new com.czt.mp3recorder.MP3Recorder(new File(filePath));
		try {
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Clearing the recorder makes a later stopRecord() return an empty path.
			recorder = null;
			ToastUtils.showToast("麦克风初始化失败");
		}

	}

	/**
	 * Returns an empty string when no recording is active or stopping throws.
	 */
	public static String stopRecord() {
		String path = "";
		Logger.logDebugTagged("RecordService", "stopRecord");
		if (recorder != null) {
			try {
				recorder.stop();
				recorder = null;
				path = filePath;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		return path;
	}
}
