package com.norvilia.loveyou.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.module.lockscreen.number.Key12View;
import com.norvilia.loveyou.module.lockscreen.number.LockScreen;
import com.norvilia.loveyou.module.lockscreen.number.LockSettingActivity;
import com.norvilia.loveyou.module.login.LoginActivity;
import com.norvilia.loveyou.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings jobs S1-S5 from their screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends SettingsTestBase {

    private static void type(Key12View keys, String digits) {
        for (char c : digits.toCharArray()) keys.notifyKey(c);
    }

    @Test
    public void logoutFromSettingsClearsSessionAndOpensLogin() throws Exception {
        register("13900000001", "secret1");
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        waitUntil("login opened", () -> started(LoginActivity.class) != null);
        assertTrue(StringUtils.isEmptyOrNull(UserSession.getUserId()));
    }

    @Test
    public void nicknameIsSavedOnServerAndSession() throws Exception {
        register("13900000002", "secret2");
        Intent intent = new Intent(app, ModifyNameActivity.class).putExtra("origin_nickname", UserSession.getNickName());
        ModifyNameActivity screen = Robolectric.buildActivity(ModifyNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.modify_nickname)).setText("小明");
        screen.findViewById(R.id.action_text_menu).performClick();
        waitUntil("saved", screen::isFinishing);
        assertEquals("小明", UserSession.getNickName());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void passwordChangeTakesEffectOnServer() throws Exception {
        register("13900000003", "secret3");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.modify_old_password)).setText("secret3");
        ((EditText) screen.findViewById(R.id.modify_new_password)).setText("newpass3");
        screen.findViewById(R.id.action_text_menu).performClick();
        waitUntil("changed", screen::isFinishing);
        assertNotNull(data(call(HTTP_REQUEST.USER_LOGIN, "mobile", "13900000003",
                "password", RequestSigner.md5("newpass3"), "nation_code", "86")).getString("userToken"));
    }

    @Test
    public void pickedFontIsKept() {
        ModifyFontActivity screen = Robolectric.buildActivity(ModifyFontActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        assertEquals("fonts/hkyt_w3.ttf", UserSession.getSystemFontName());
    }

    @Test
    public void numberLockIsSetFromTheLockList() {
        LockListActivity locks = Robolectric.buildActivity(LockListActivity.class).setup().get();
        locks.onLockTypeSelected(1);
        Intent intent = started(LockSettingActivity.class);
        LockSettingActivity setting = Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
        Key12View keys = setting.findViewById(R.id.key12view);
        type(keys, "2580");
        type(keys, "2580");
        assertTrue(setting.isFinishing());
        assertEquals(1, UserSession.getLockType());
        assertEquals("2580", UserSession.getLockPassword());
    }

    @Test
    public void fifthWrongCodeOnTheGateLogsOut() throws Exception {
        register("13900000005", "secret5");
        UserSession.setLockType(1);
        UserSession.setLockPassword("1111");
        LockScreen gate = Robolectric.buildActivity(LockScreen.class).setup().get();
        Key12View keys = gate.findViewById(R.id.key12view);
        for (int i = 0; i < 4; i++) type(keys, "2222");
        assertTrue(((TextView) gate.findViewById(R.id.lock_message)).getText().toString().contains("1次"));
        type(keys, "2222");
        assertNotNull(started(LoginActivity.class));
        assertEquals(0, UserSession.getLockType());
    }
}
