package com.norvilia.loveyou.module.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norvilia.loveyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page screen loads the given url, keeps web links inside and shows feedback on
 * request. The screen is looked up by name so this test compiles while it is still out of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsUrlAndKeepsWebLinksInside() throws Exception {
        Class<? extends Activity> screen = Class.forName("com.norvilia.loveyou.module.common.WebViewActivity").asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", "http://localhost/help").putExtra("show_feedback", true);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://localhost/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_feedback).getVisibility());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/next");
        assertEquals("http://localhost/next", shadowOf(webView).getLastLoadedUrl());
    }
}
