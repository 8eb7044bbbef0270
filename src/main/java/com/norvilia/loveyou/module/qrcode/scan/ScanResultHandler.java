/*
 * Turns scanned text into a friend-add flow. App QR URLs have their uniqueCode looked up with a
 * search request, and the first hit, if it is a user, opens FriendAddStep1Activity. Each path
 * reports to the optional callback. The message is null for foreign content, empty on success, and
 * the server or not-found text otherwise.
 */
package com.norvilia.loveyou.module.qrcode.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.group.FriendAddStep1Activity;
import com.norvilia.loveyou.module.qrcode.QrCodeUtils;
import com.norvilia.loveyou.utils.UrlParamUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScanResultHandler {
    /**
     * Used both to start the friend-add screen and as its Intent context.
     */
    Activity activity;

    public ScanResultHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * success true means the friend-add screen was started.
     */
    public interface ScanResultCallback {
        void onResult(boolean isSuccess, String message);
    }

    /**
     * Passes uid, avatar and nickname as extras.
     */
    private void openFriendAdd(UserInfo userInfo) {
        Intent intent = new Intent(activity, FriendAddStep1Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", userInfo.getUid());
        bundle.putString("avatar", userInfo.photo);
        bundle.putString("name", userInfo.getNick());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public void handleScanResult(String result, final ScanResultCallback callback) {
        Logger.logDebugTagged("QRCodeHandler", "content:" + result);

        // Content that is not one of the app's QR code URLs
        if (!QrCodeUtils.isQrCodeUrl(result)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        // A URL without uniqueCode yields a null search keyword.
        Map urlMap = UrlParamUtils.parseQuery(result);
        final String idCode = (String) urlMap.get("uniqueCode");

        Params params = new Params();
        params.put("keyword", idCode);

        HTTP_REQUEST.MIXED_SEARCH.execute(params, new ErrorToastCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
                // The caller shows the message, so it is not toasted here.
                if (callback != null) {
                    callback.onResult(false, message);
                }
            }

            @Override
            public void onSuccessData(JSONObject dataObject) {
                List datas = ResponseParser.parseFriendsOrGroups(dataObject.toString());
                // Only the first result is used, and only when it is a UserInfo. Other result
                // types fall to the not-found branch.
                if (datas != null && datas.size() > 0 && datas.get(0) instanceof UserInfo) {
                    openFriendAdd((UserInfo) datas.get(0));
                    if (callback != null) {
                        callback.onResult(true, "");
                    }
                } else {
                    if (callback != null) {
                        // Reports failure with a not-found message, which the caller shows as a
                        // toast.
                        callback.onResult(false, "找不到好友信息");
                    }
                }
            }
        });
    }

}
