/*
 * Shows a web page full-screen, driven by intent extras. "url" is the page to load. The optional
 * "cookie" and "cookie_domain" are seeded into the cookie store before the load. "show_feedback"
 * adds a bottom feedback button, and "title" is a fallback heading. PageClient keeps http and
 * https navigation in this view, sends the custom video prefix to the video player, and hands
 * other schemes to the system; DownloadHandler treats downloads the same way. Back walks the page
 * history before leaving, and the lifecycle methods pause, resume and tear down the WebView.
 */
package com.norvilia.loveyou.module.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.common.kit.WMWebChromeClient;
import com.norvilia.loveyou.module.setting.FeedbackActivity;
import com.norvilia.loveyou.module.video.VideoPlayerActivity;
import com.norvilia.loveyou.utils.IntentUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewActivity extends BaseBarActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    private WebView webView;

    /**
     * Kept so that onDestroy can clear it before the WebView is destroyed.
     */
    private WMWebChromeClient chromeClient;

    @Override
    public void onBackPressed() {
        // Steps back through page history first; only an empty history leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview_view);

        onFlagChanged(true);
        setViewsVisible(R.id.action_back);

        String url = getIntent().getStringExtra("url");
        String cookie = getIntent().getStringExtra("cookie");
        webView = findView(R.id.webView);

        // 设置是否允许WebView使用File协议,
        webView.getSettings().setAllowFileAccess(true);

        // 设置是否加载并显示图片,
        webView.getSettings().setLoadsImagesAutomatically(true);

        // 允许执行JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // 设置WebView是否应用 程序缓存API
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);


        // 支持插件
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // 设置 WebView是否使用预览模式加载界面。
        webView.getSettings().setUseWideViewPort(true);
        webView.setVisibility(View.VISIBLE);

        //不从缓存中加载页面
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new PageClient());
        // The chrome client gets the layout's progress bar, which it updates as pages load.
        chromeClient = new WMWebChromeClient(webView, (ProgressBar) findViewById(R.id.webview_progress));
        webView.setWebChromeClient(chromeClient);

        //Downloads view
        webView.setDownloadListener(new DownloadHandler());

        // API 19 and up use TEXT_AUTOSIZING; older releases use NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // Concatenating with "" turns a null user agent into a string, so contains() cannot fail.
        // The app marker with versionCode is appended only when the agent does not already hold
        // it.
        String userAgent = "" + webView.getSettings().getUserAgentString();
        String appAgent = " [android:loveyou;version_code=" + AppConfig.versionCode + "]";
        webView.getSettings().setUserAgentString(!userAgent.contains(appAgent) ? userAgent + appAgent : userAgent);


        // Cookies are stored before loadUrl so that the first request can carry them; an empty
        // cookie extra leaves the store untouched.
        if (!StringUtils.isEmptyOrNull(cookie)) {
            setCookies(getIntent().getStringExtra("cookie_domain"), cookie);
        }

        webView.loadUrl(url);
        setupFeedbackButton();
    }

    private void setupFeedbackButton() {
        // The feedback button stays hidden unless show_feedback is true.
        if (getIntent().getBooleanExtra("show_feedback", false)) {
            findViewWithVisibility(R.id.bottom_feedback, true);
            findViewWithClick(R.id.bottom_feedback, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewWithVisibility(R.id.bottom_feedback, false);
        }
    }

    //Downloads
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not saved here. The URL goes to any app that can view it and is
            // dropped when none resolves.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (IntentUtils.canResolve(intent, getPackageManager())) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Tear-down order: clear the chrome client, stop loading, detach the client, destroy the
        // view, and call super last.
        if (chromeClient != null) {
            chromeClient.clear();
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean toDefault;
        // The back key also steps through history here and reports the key as handled. Other keys,
        // and back with an empty history, get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack())) {
            this.webView.goBack();
            toDefault = true;
        } else {
            toDefault = super.onKeyDown(keyCode, event);
        }
        return toDefault;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                // Calls the WebView's public onPause through reflection; any reflection failure is
                // only printed, and the screen carries on.
                Method method = webView.getClass().getMethod("onPause");//获取 onPause 方法
                method.invoke(webView, (Object[]) null);//调用 webView onPause 方法
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                // Mirrors onPause: resumes the WebView through reflection and only prints
                // failures.
                Method method = webView.getClass().getMethod("onResume");//获取 onResume 方法
                method.invoke(webView, (Object[]) null);//调用 webView onResume 方法
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Titles are not touched once the screen is finishing or destroyed.
            if (isFinishingOrDestroyed()) {
                return;
            }
            // A non-empty page title replaces the action-bar title. Otherwise the intent's "title"
            // extra is shown, or a fixed default when that extra is empty.
            if (!StringUtils.isEmptyOrNull(view.getTitle())) {
                setActionTitle("");
                setTitle(view.getTitle());
            } else {
                setTitle("");
                String titleStr = getIntent().getStringExtra("title");
                setActionTitle(StringUtils.isEmptyOrNull(titleStr) ? "Loveyou" : titleStr);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading:" + url);
            // Returning true for every URL means the WebView never follows a link by itself; http
            // and https links are loaded here explicitly.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            } else if (url.startsWith("conglaivideo")) {
                VideoPlayerActivity.startWithUrl(WebViewActivity.this, url.replace("conglaivideo", ""));
            } else {
                // Other schemes go to an external app only when one resolves; otherwise the tap
                // does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (IntentUtils.canResolve(intent, getPackageManager())) {
                    startActivity(intent);
                }
            }
            return true;
        }
    }

    /**
     * Clears all existing cookies, then sets each non-empty ";"-separated piece for the domain.
     * "a=1; b=2" sets "a=1" and " b=2", keeping the leading space. On API 21 and up, third-party
     * cookies are accepted for this WebView. Any exception is printed, and the page still loads
     * afterwards.
     */
    private void setCookies(String domain, String cookiesStr) {
        try {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            String[] cookies = cookiesStr.split(";");
            for (String cookie : cookies) {
                if (!StringUtils.isEmptyOrNull(cookie)) {
                    cookieManager.setCookie(domain, cookie);
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
