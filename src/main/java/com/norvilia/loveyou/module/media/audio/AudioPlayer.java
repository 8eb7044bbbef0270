/*
 * Plays one audio file at a time through a single static MediaPlayer, remembering its path and the
 * listener for that playback. play() first tears down any previous player, then prepare() builds
 * and synchronously prepares a new one before it is started. duration() reuses prepare() to read a
 * file's length without starting it. stop() is the one teardown path: callers, play() and playback
 * completion all reach it.
 */
package com.norvilia.loveyou.module.media.audio;

import android.media.MediaPlayer;

import com.norvilia.loveyou.utils.StringUtils;

import java.io.IOException;

/**
 * 音频播放器
 */
public class AudioPlayer {

	private static MediaPlayer player;
	private static String currentPath;
	private static PlayerListener listener;

	/**
	 * 停止播放
	 */
	public static void stop() {
		if (player != null) {
			// The listener hears onComplete before the release so it can reset its UI, and it is
			// dropped afterwards so it fires at most once per playback.
			if(listener != null) listener.onComplete();
			player.setOnCompletionListener(null);
			player.stop();
			player.release();
			player = null;
			listener = null;
		}
	}

	/**
	 * 开始播放指定的声音文件
	 *
	 * @param path     音频文件地址
	 * @param listener 播放回调
	 */
	public static void play(String path, PlayerListener listener) {
		stop();
		if(StringUtils.isEmptyOrNull(path)){
			if(listener != null) listener.onError(0, "地址为空");
			return;
		}
		prepare(path, listener);
		if(player == null){
			// prepare() returns null only when setDataSource or prepare threw on a freshly built
			// player.
			if(listener != null) listener.onError(-4, "初始化录音机失败");
			return;
		}
		currentPath = path;
		if(!player.isPlaying()){
			player.start();
		}
	}

	/**
	 * 获取当前指定的音频播放进度, 如果当前音频没有在播放则始终返回0
	 *
	 * @param path 音频文件路径
	 */
	public static int getProgress(String path) {
		// Percentage of elapsed time: 1500 ms into a 6000 ms clip gives 1500 * 100 / 6000 = 25.
		// The duration check avoids dividing by zero.
		return isPlayingPath(path) && player.getDuration() > 0? (player.getCurrentPosition() * 100 / player.getDuration()) : 0;
	}


	private static MediaPlayer prepare(String path, PlayerListener listener) {
		// The existing player is reused only for the same non-empty path. Otherwise it is released
		// first, so a failure below leaves player null.
		if (player == null || StringUtils.isEmptyOrNull(path) || !path.equals(currentPath)) {
			stop();

			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(false);
			try {
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();

				player = mediaPlayer;
				currentPath = path;
				AudioPlayer.listener = listener;
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
					}
				});
			} catch (IOException e) {
				mediaPlayer.release();
				e.printStackTrace();
			}
		}
		return player;
	}

	public static boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public static void stopIfPlaying(String path) {
		if(isPlayingPath(path)){
			stop();
		}
	}

	public static boolean isPlayingPath(String path) {
		return (player == null || !player.isPlaying() || StringUtils.isEmptyOrNull(path) || !path.equals(currentPath))? false : true;
	}


	/**
	 * 音频播放的监听
	 */
	public interface PlayerListener{

		void onPrepared(String path);
		void onComplete();
		void onError(int what, String message);
	}

	/**
	 * Returns milliseconds and leaves any new player prepared but not started, with no listener.
	 */
	public static int duration(String path){
		MediaPlayer player = prepare(path, null);
		return player == null? 0 : player.getDuration();
	}
}
