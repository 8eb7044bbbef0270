/*
 * Hosts an in-app browser. onCreate reads the url, cookie, cookie_domain and title extras from the
 * launch intent, configures webView, stores any cookies and loads the page. PageClient then
 * screens each resource request, sends each navigation back into the view, to the video player or
 * to an external app, and sets the titles when a page finishes. Downloads go to whichever app
 * views the link. Subclasses pick the layout through getLayoutResId and can use webView once
 * super.onCreate returns.
 */
package com.norvilia.loveyou.module.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalriria.config.Logger;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventBuilder;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.common.kit.WMWebChromeClient;
import com.norvilia.loveyou.module.video.VideoPlayerActivity;
import com.norvilia.loveyou.utils.IntentUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

public class WebViewActivity extends BaseBarActivity {

    protected WebView webView;

    /**
     * Replaces the whole cookie store: session and persistent cookies are cleared, then each
     * non-empty ';'-separated piece is stored for url, so "a=1; b=2" stores "a=1" and " b=2" with
     * its leading space. Any exception is printed and swallowed, and the page then loads without
     * cookies.
     */
    private void setCookies(String url, String cookie) {
        try {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            String[] cookies = cookie.split(";");
            for (String c : cookies) {
                if (!StringUtils.isEmpty(c)) {
                    cookieManager.setCookie(url, c);
                }
            }
            CookieSyncManager.getInstance().sync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the "provided by" label to the url's host; a null or malformed url leaves the label as
     * it was.
     */
    private void showHostInfo(String url) {
        try {
            setViewText(R.id.html_url, "网页由 " + new URL(url).getHost() + " 提供");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout inflated by onCreate; it must contain the webView and webview_progress views looked
     * up there.
     */
    protected int getLayoutResId() {
        return R.layout.activity_common_webview_view;
    }

    /**
     * Steps back through the page history first and leaves the screen only when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        setBarEnabled(true);
        setBarActions(new Integer[]{R.id.action_back});

        String url = getIntent().getStringExtra("url");
        String cookie = getIntent().getStringExtra("cookie");

        webView = findView(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVisibility(View.VISIBLE);

        // Set after the other settings, so every load goes to the network even though the app
        // cache is enabled.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WMWebChromeClient(webView, (ProgressBar) findViewById(R.id.webview_progress)));
        webView.setDownloadListener(new ExternalDownloadListener());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // Append the app marker to the user agent once
        String ua = "" + webView.getSettings().getUserAgentString();
        String uaAppend = " [android:loveyou;version_code=" + AppConfig.versionCode + "]";
        // The contains check keeps the marker from being added twice; the leading "" above turns a
        // null user agent into the text null, so contains cannot throw.
        webView.getSettings().setUserAgentString(!ua.contains(uaAppend) ? ua + uaAppend : ua);
        // Cookies are touched only when the intent carries some, and are stored for cookie_domain
        // rather than for url.
        if (!StringUtils.isEmpty(cookie)) {
            setCookies(getIntent().getStringExtra("cookie_domain"), cookie);
        }
        // A bad url only skips the host label; loadUrl below still runs.
        try {
            setViewText(R.id.html_url, "网页由 " + new URL(url).getHost() + " 提供");
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Detaching the chrome client before teardown stops later progress callbacks from reaching
        // it.
        webView.setWebChromeClient(null);
        super.onDestroy();
    }

    /**
     * Consumes the back key while the page has history, so default key handling only runs on the
     * first page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the page through WebView's public onPause, looked up by name; each reflection failure
     * is only printed. onResume below resumes it the same way.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView, (Object[]) null);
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
                Method method = webView.getClass().getMethod("onResume");
                method.invoke(webView, (Object[]) null);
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

        /**
         * A non-empty page title goes to the activity title and the bar title is cleared;
         * otherwise the bar shows the intent's title extra, or the app name when that is empty.
         * Nothing changes once the activity is destroyed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isActivityDestroyed()) {
                showHostInfo(url);
                if (!StringUtils.isEmpty(view.getTitle())) {
                    setBarTitle("");
                    setTitle(view.getTitle());
                } else {
                    setTitle("");
                    String title = getIntent().getStringExtra("title");
                    setBarTitle(StringUtils.isEmpty(title) ? AppResources.getString(R.string.app_name) : title);
                }
            }
        }

        /**
         * Lollipop and later. A url that AdBlocker.isTrusted rejects is reported as a WEBVIEW_ADS2
         * event whether or not it is blocked; if AdBlocker.isAd matches it, an empty response with
         * no mime type, encoding or data replaces the resource. Empty or trusted urls get default
         * handling.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = "";
            if (request != null && request.getUrl() != null) {
                url = request.getUrl().toString();
            }
            Logger.d("WebViewActivity", "shouldInterceptRequest:" + url);
            WebResourceResponse response = null;
            if (!TextUtils.isEmpty(url) && !AdBlocker.isTrusted(url)) {
                EventBuilder.create("WEBVIEW_ADS2").put("ads", url).report();
                if (!AdBlocker.isAd(getActivityContext(), url)) {
                    response = super.shouldInterceptRequest(view, request);
                } else {
                    response = new WebResourceResponse(null, null, null);
                }

            } else {
                response = super.shouldInterceptRequest(view, request);
            }
            return response;
        }

        /**
         * Url-only form of the same filter with the same rules, the only form WebView offers
         * before Lollipop.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            Logger.d("WebViewActivity", "shouldInterceptRequest:" + url);
            if (!TextUtils.isEmpty(url) && !AdBlocker.isTrusted(url)) {
                EventBuilder.create("WEBVIEW_ADS2").put("ads", url).report();
                if (!AdBlocker.isAd(getActivityContext(), url)) {
                    response = super.shouldInterceptRequest(view, url);
                } else {
                    response = new WebResourceResponse(null, null, null);
                }
            } else {
                response = super.shouldInterceptRequest(view, url);
            }
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("WebViewActivity", "shouldOverrideUrlLoading:" + url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            } else if (url.startsWith("conglaivideo")) {
                url = url.replace("conglaivideo", "");
                VideoPlayerActivity.start(getActivityContext(), url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (IntentUtils.isIntentAvailable(intent, getPackageManager())) {
                    startActivity(intent);
                }
            }
            return true;
        }
    }

    /**
     * Sends each download link to an external app as a view intent; user agent, disposition, mime
     * type and length are ignored.
     */
    private class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri source = Uri.parse(url);
            // Hand the download over to an external app
            Intent intent = new Intent(Intent.ACTION_VIEW, source);
            startActivity(intent);
        }
    }
}
