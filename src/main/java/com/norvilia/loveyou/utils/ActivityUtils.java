package com.norvilia.loveyou.utils;

import android.app.Activity;

public class ActivityUtils {
	/**
	 * The body is empty, so calling this has no effect on the activity.
	 */
	public static void prepareActivity(Activity activity) {
	}

	/**
	 * Call right after finish or onBackPressed: the closing activity fades out.
	 */
	public static void finishAnimation(Activity activity) {
		activity.overridePendingTransition(0, android.R.anim.fade_out);
	}
}
