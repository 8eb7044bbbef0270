/*
 * Boots the app under Robolectric against a StubServer on a free loopback port, and checks which
 * activity ends up on top in three user states, plus one splash permission case. start follows the
 * chain of started activities from the manifest's launcher entry, for up to five hops, then prints
 * the final screen's texts and saves a PNG of it. storeUser runs the account calls against the
 * server and saves the session before start. newProcess clears UserSession's static non-final
 * fields to act like a restart, while preferences survive. All tests share the one server created
 * in startServer and stopped in stopServer.
 */
package com.norvilia.loveyou;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.home.HomeInitializer;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.lockscreen.number.Key12View;
import com.norvilia.loveyou.module.lockscreen.number.LockScreen;
import com.norvilia.loveyou.module.lockscreen.number.LockSettingActivity;
import com.norvilia.loveyou.module.login.LoginActivity;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.welcome.SplashActivity;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * The start command of the README: starts the replacement server on loopback, lets the launcher
 * start the app (LoveApplication from the manifest, then the launcher activity), lets the splash
 * run, then prints which screen shows with its visible texts and writes a screenshot of it to
 * target/screenshots. A new user gets the login screen, a stored user the home page, and a stored
 * user with a number lock the lock screen first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port, so the URL is known only after start; it is passed on
        // through the loveyou.server system property.
        server = new StubServer().start(0);
        System.setProperty("loveyou.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void newUserSeesTheLoginScreen() throws Exception {
        // No user is stored, so the launch is expected to end on LoginActivity.
        assertTrue(start("new-user") instanceof LoginActivity);
    }

    @Test
    public void storedUserSeesTheHomePage() throws Exception {
        // Each test uses its own mobile number, so the accounts created on the shared server stay
        // apart.
        storeUser("13600000001");
        assertTrue(start("stored-user") instanceof HomePageActivity);
    }

    @Test
    public void storedUserWithANumberLockMeetsTheLockFirst() throws Exception {
        storeUser("13600000002");
        // Set in an earlier run of the app, as the user does it from the lock list.
        Key12View keys = Robolectric.buildActivity(LockSettingActivity.class).setup().get().findViewById(R.id.key12view);
        // The unlock with 2580 further down is expected to succeed, so this key sequence must
        // leave 2580 as the lock code.
        type(keys, "25802580");
        // Clears the in-memory session so that start reads the stored user and lock again, as a
        // fresh launch would.
        newProcess();
        Activity shown = start("locked-user");
        assertTrue(shown instanceof LockScreen);
        type(shown.findViewById(R.id.key12view), "2580");
        // Typing the right code is expected to finish the lock screen.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void interruptedLocationQuestionStillLeadsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted but location is denied, so the splash still has to ask for location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The system dialog was interrupted: the result comes with empty arrays.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of main-looper time let the splash's delayed steps run; any started
        // activity counts as leading on.
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    private static void type(Key12View keys, String digits) {
        // notifyKey feeds one digit at a time, as separate key presses would.
        for (char c : digits.toCharArray()) keys.notifyKey(c);
    }

    /** A new process: UserSession's static state starts anew, what it keeps in preferences stays. */
    private static void newProcess() throws IllegalAccessException {
        // Only static non-final fields are reset: booleans to false, everything else to null. Any
        // other primitive type would make Field.set throw.
        for (Field field : UserSession.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    private static void storeUser(String mobile) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Api is pointed at the server directly, because these calls run outside any app launch.
        Api.setServer(server.getBaseUrl());
        // The steps in order: verify the number, request a code, check the code the server
        // recorded, set the password, then log in. Both password and login send RequestSigner.md5
        // of the same text.
        call(HTTP_REQUEST.MOBILE_VERIFY, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.CODE_VERIFY, "mobile", mobile, "code", server.lastCode(mobile));
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5("secret"), "nation_code", "86");
        JSONObject login = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5("secret"), "nation_code", "86");
        // The login reply is parsed and saved as the stored user.
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(login.toString()));
        // What LoveApplication starts at launch when a user is stored.
        HomeInitializer.initSession(app);
    }

    private static JSONObject call(HTTP_REQUEST request, String... keyValues) throws InterruptedException {
        // keyValues must alternate name and value, so its length has to be even.
        Params params = new Params();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the anonymous callback hand back the reply; both success
        // replies and status replies are accepted.
        final JSONObject[] reply = new JSONObject[1];
        request.execute(params, new EmptyResponseCallback() {
            @Override
            public void onSuccessData(JSONObject data) {
                reply[0] = data;
            }

            @Override
            public void onStatusData(int status, JSONObject data) {
                reply[0] = data;
            }
        });
        // Polls up to 1000 times, each time pumping the main looper by 10 ms and sleeping 10 ms,
        // so about 10 s at most; null is returned if no reply came.
        for (int i = 0; i < 1000 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return reply[0];
    }

    /** Launches the app as a launcher would and returns the screen that shows once the splash is done. */
    private static Activity start(String name) throws Exception {
        // Native graphics are first used on the test thread: a first use from one of the app's threads can abort the JVM.
        new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).drawColor(Color.WHITE);
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so the splash does not have to ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The host runs the app's bound service as Android would.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadCheckService.class),
                Robolectric.setupService(UploadCheckService.class).onBind(null));
        // The first activity comes from the manifest's launch intent rather than being named in
        // the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each hop idles 5 s, takes the next started activity and builds it as visible. The loop
        // stops when nothing new has started, or after five hops; for example, splash to login is
        // one hop.
        for (int step = 0; step < 5; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(screen, next).setup().visible().get();
        }
        // One last second of idling lets the final screen run its posted work before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = shown.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[" + name + "] screen: " + shown.getClass().getSimpleName() + "\n[" + name + "] texts:" + texts);
        // The size is at least 1x1 so that createBitmap accepts a root that has not been measured.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the file is named after the test's
        // label, for example locked-user.png.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screenshot: " + new File(dir, name + ".png").getAbsolutePath());
        return shown;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden views and their whole subtrees are skipped, and empty texts are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
