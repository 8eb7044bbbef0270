/*
 * Checks input text: mobile numbers by the session's country code, all-digit strings, a leading
 * digit, and username shape.
 */
package com.norvilia.loveyou.utils;

import android.text.TextUtils;

import com.norvilia.loveyou.app.config.UserSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {


	public static boolean isMobileValid(String mobile) {
		// More than 16 characters fails. For country code "86", the last 11 characters must start
		// with 13, 14, 15, 17 or 18 and be followed by 8 digits, so "+8613812345678" is trimmed to
		// "13812345678". Other country codes need only more than 3 characters.
		if (StringUtils.isEmptyOrNull(mobile) || mobile.length() > 16) {
			return false;
		}
		boolean isValid;
		if ("86".equals(UserSession.getCountryCodeRaw())) {
			String format = "^(13[0-9]|15[0-9]|18[0-9]|17[0-9]|14[0-9])\\d{8}$";
			mobile = StringUtils.substringFrom(mobile, mobile.length() - 11);
			Pattern p = Pattern.compile(format);
			Matcher m = p.matcher(mobile);
			isValid = m.find();
		} else {
			isValid = mobile.length() > 3;
		}
		return isValid;
	}

	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) return false;
		// Empty input is rejected above, so this requires one or more ASCII digits and nothing
		// else.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher isNum = pattern.matcher(str);
		return isNum.find();

	}

	public static boolean startsWithDigit(String text) {
		return  !StringUtils.isEmptyOrNull(text) && text.charAt(0) >= '0' && text.charAt(0) <= '9';
	}
	public static boolean isValidUsername(String username) {
		// A username is a letter followed by 3 to 15 letters, digits or underscores, for 4 to 16
		// characters in all.
		String format = "^[A-Za-z]{1}([A-Za-z0-9]|[_]){3,15}$";
		if (StringUtils.isEmptyOrNull(username)) {
			return false;
		}
		Pattern p = Pattern.compile(format);
		Matcher m = p.matcher(username);
		return m.find();

	}
}
