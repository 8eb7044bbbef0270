/*
 * Maps a gender code to a localized label through AppResources: 2 is female, 1 is male, and any
 * other value is secret. It also treats a null or empty collection alike as empty.
 */
package com.norvilia.loveyou.utils;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;

import java.util.Collection;

public class GenderUtils {
    public static String getGenderText(int gender) {
		if (gender == 2) {
			return AppResources.getString(R.string.female);
		} else if (gender == 1) {
			return AppResources.getString(R.string.male);
		} else {
			return AppResources.getString(R.string.secret);
		}

	}
    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
