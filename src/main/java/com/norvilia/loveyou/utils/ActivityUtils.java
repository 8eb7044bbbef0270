package com.norvilia.loveyou.utils;

import android.app.Activity;

public class ActivityUtils {
	/**
	 * The body is empty, so calling this has no effect on the activity.
	 */
	public static void prepareActivity(Activity activity) {
	}
}
