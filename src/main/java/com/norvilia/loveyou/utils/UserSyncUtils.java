/*
 * Copies profile fields from friend and group-member records, or a new avatar or nickname, into
 * the User records held by UserCache and FriendCache. Each method builds or loads a User and saves
 * it back through cache instances obtained with AppConfig.appContext.
 */
package com.norvilia.loveyou.utils;

import com.dalriria.dblib.android.Friend;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.FriendCache;
import com.norvilia.loveyou.cache.UserCache;

public class UserSyncUtils {
	public static void syncFriend(Friend friend) {
		// Builds a new User from the friend's fields alone and saves it to UserCache only. Fields
		// that are not copied keep User's defaults.
		User user = new User();
		user.setUid(friend.getFriendUid());
		user.setPhoto(friend.getPhoto());
		user.setReal_name(friend.getRealName());
		user.setNick(friend.getNickName());
        user.setMobile(friend.getMobile());
        user.setRemark(friend.getRemark());
		UserCache.getInstance(AppConfig.appContext).saveUser(user);
	}

	public static void syncGroupMember(GroupMember groupMember) {
		User user = new User();
		user.setUid(groupMember.getMemberUid());
		user.setPhoto(groupMember.getPhoto());
		user.setReal_name(groupMember.getRealName());
		user.setNick(groupMember.getNickName());
		user.setMobile(groupMember.getMobile());
        user.setRemark(groupMember.getRemark());
		UserCache.getInstance(AppConfig.appContext).saveUser(user);
        // Unlike syncFriend, group members are also saved to FriendCache.
        FriendCache.getInstance(AppConfig.appContext).saveUser(user);
	}
	public static void updatePhoto(String photo) {
		// The session value changes first, then the current user's cached record is loaded,
		// changed and saved to both caches. findByUid must return a record, because the result is
		// used without a null check.
		UserSession.setAvatar(photo);
		User user = UserCache.getInstance(AppConfig.appContext).findByUid(UserSession.getUserId());
		user.setPhoto(photo);
		UserCache.getInstance(AppConfig.appContext).saveUser(user);
        FriendCache.getInstance(AppConfig.appContext).saveUser(user);
	}
	public static void updateNick(String nick) {
		// Same order as updatePhoto, with the nickname in place of the photo.
		UserSession.setNickName(nick);
		User user = UserCache.getInstance(AppConfig.appContext).findByUid(UserSession.getUserId());
		user.setNick(nick);
		UserCache.getInstance(AppConfig.appContext).saveUser(user);
        FriendCache.getInstance(AppConfig.appContext).saveUser(user);
	}
}
