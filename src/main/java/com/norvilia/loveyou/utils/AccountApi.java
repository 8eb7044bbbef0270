/*
 * Wraps three account requests built from UserSession values and the caller's arguments: checking
 * whether a mobile number already has a password, sending a mobile verification code, and
 * verifying a password. Each request goes through an HTTP_REQUEST constant with a Params map. The
 * two password methods wrap the caller's callback, read a field from the response's data object,
 * and turn it into success or onError(0, ...) before the caller sees it. A null callback is
 * allowed in every path and only skips notification.
 */
package com.norvilia.loveyou.utils;

import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseCallback;

import org.json.JSONObject;

public class AccountApi {

	public static void checkPasswordSetting(String mobile, final ResponseCallback callback) {
		// Only login types above 1 ask the server. Type 1 is reported at once as already having a
		// password. A type below 1 gets no callback at all.
		if (UserSession.getLoginType() > 1) {
			Params params = new Params();
			params.put("uid", UserSession.getUserId());
			params.put("mobile", mobile);
			params.put("nation_code", UserSession.getCountryCode());
			HTTP_REQUEST.MOBILE_PASSWORD_SETTING_STATUS.execute(params, new ResponseCallback() {
				@Override
				public void onSuccess() {
					if (callback != null) {
						callback.onSuccess();
					}
				}

				@Override
				public void onError(int code, String msg) {
					if (callback != null) {
						callback.onError(code, msg);
					}

				}

				@Override
				public void onSuccessData(JSONObject jsonObject) {
					JsonWrapper jsonWrapper = new JsonWrapper(jsonObject.toString());
					// The data object's passwordSettingStatus decides the result. A value of 1
					// means a password exists and becomes an error with code 0. Any other value
					// passes the raw response on as success data.
					int status = jsonWrapper.getData().getInt("passwordSettingStatus");
					if (status == 1) {
						if (callback != null) {
							callback.onError(0, "手机设置过密码");
						}
					} else {
						if (callback != null) {
							callback.onSuccessData(jsonObject);
						}
					}
				}
			});
		} else if(UserSession.getLoginType() == 1){
			if (callback != null) {
				callback.onError(0, "手机设置过密码");
			}
		}
	}

	public static void sendMobileVerify(String mobile, ErrorToastCallback callback) {
		// An empty or null mobile fails at once with code -1 and sends no request. Otherwise the
		// caller's callback is handed to the request unchanged.
		if (StringUtils.isEmptyOrNull(mobile)) {
			if (callback != null) {
				callback.onError(-1, "openId为空");
			}
		} else {
			Params params = new Params();
			params.put("mobile", mobile);
			params.put("nation_code", UserSession.getCountryCodeRaw());
			HTTP_REQUEST.MOBILE_VERIFY.execute(params, callback);
		}
	}

	public static void verifyPassword(String mobile, String password, final ResponseCallback callback) {
		// An empty password or an empty mobile ends in onSuccess without any request, so the
		// caller sees the same result as a server onSuccess.
		if (StringUtils.isEmptyOrNull(password)) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else if (StringUtils.isEmptyOrNull(mobile)) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else {
			Params params = new Params();
			params.put("uid", UserSession.getUserId());
			params.put("mobile", mobile);
			params.put("nation_code", UserSession.getCountryCodeRaw());
			// The password is sent as its MD5 form from RequestSigner, not as typed.
			params.put("password", RequestSigner.md5(password));
			HTTP_REQUEST.PASSWORD_VERIFY.execute(params, new ResponseCallback() {
				@Override
				public void onSuccess() {
					if (callback != null) {
						callback.onSuccess();
					}
				}

				@Override
				public void onError(int code, String msg) {
					if (callback != null) {
						callback.onError(code, msg);
					}

				}

				@Override
				public void onSuccessData(JSONObject jsonObject) {
					JsonWrapper jsonWrapper = new JsonWrapper(jsonObject.toString());
					// A verifyResult of 1 forwards the response as success data. Any other value
					// becomes onError with code 0.
					int status = jsonWrapper.getData().getInt("verifyResult");
					if (status == 1) {
						if (callback != null) {
							callback.onSuccessData(jsonObject);
						}
					} else {
						if (callback != null) {
							callback.onError(0, "验证密码不正确");
						}
					}
				}
			});
		}
	}
}
