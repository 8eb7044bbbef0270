/*
 * Handles links in the app's custom scheme. It checks for a logged-in user and the scheme, strips
 * the prefix, and URL-decodes the rest. It then either copies a value to the clipboard or opens
 * home with invite extras, and it finishes on every path. The first launch and onNewIntent both go
 * through dispatchScheme, and each run overwrites schemeStr.
 */
package com.norvilia.loveyou.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.analytics.EventBuilder;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.utils.ClipboardUtils;
import com.norvilia.loveyou.utils.LogoutUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.UrlParamUtils;

import java.util.Map;

public class SchemeDispatchActivity extends BaseActivity {

    private String schemeStr;

    private void dispatchScheme(@NonNull Intent intent) {
        // Login is checked before the scheme, so a logged-out user is sent to login for any link.
        // A login type below 1 or an empty user id counts as logged out.
        if (UserSession.getLoginType() < 1 || StringUtils.isEmptyOrNull(UserSession.getUserId())) {
            EventAgent.logEvent("H5_INVITE_UN_LOGIN2");
            LogoutUtils.openLogin(this);
            finish();
            return;
        }
        if (!"haoyunicm".equals(intent.getScheme())) {
            finish();
            return;
        }
        schemeStr = StringUtils.urlDecode(StringUtils.substringFrom(intent.getDataString(), "haoyunicm://".length()));
        Logger.logInfo("SchemeDispatchActivity", "schemeStr=" + schemeStr);
        EventBuilder.create("SCHEME_DALRIRIA2")
                .put("schemeStr", schemeStr)
                .report();
        if (schemeStr.startsWith("copy/")) {
            // Copies only the second segment: "copy/abc/def" copies "abc". "copy/" copies an empty
            // string, because the -1 limit keeps trailing empty parts.
            ClipboardUtils.copyToClipboard(this, schemeStr.split("/", -1)[1]);
            ToastUtils.showToast(R.string.copy_qq_clipboard);
            finish();
        } else if (schemeStr.startsWith("wakeupApp")) {
            // invite_code and group_id are read from the query; a missing key puts a null extra on
            // the intent.
            Map<String, String> params = UrlParamUtils.parseQuery(schemeStr);
            Intent receiptIntent = new Intent(this, HomePageActivity.class);
            receiptIntent.putExtra("invite_code", params.get("invite_code"));
            receiptIntent.putExtra("invite_group_id", params.get("group_id"));
            receiptIntent.putExtra("not_replace", true);
            receiptIntent.putExtra("receipt_invite", true);
            startActivity(receiptIntent);
            finish();
        } else {
            // Any other path is ignored and the activity closes.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        } else {
            dispatchScheme(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchScheme(intent);
    }
}
