/*
 * Returns a copy made by the Group's clone method, and passes null through as null.
 */
package com.norvilia.loveyou.utils;

import com.dalriria.dblib.android.Group;

public class GroupUtils {
	public static Group cloneGroup(Group group) {
		if (group == null) {
			return null;
		} else {
			return (Group)group.clone();
		}
	}
}
