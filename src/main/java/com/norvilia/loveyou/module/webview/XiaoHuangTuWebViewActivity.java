/*
 * Extends the in-app browser with two features. A long press on an image saves it to the app's
 * image folder and passes it to the media scanner. A more button in the bar opens a menu, built on
 * first use, whose one item opens the current page in an external browser. Both listeners are
 * attached after super.onCreate, so webView already exists.
 */
package com.norvilia.loveyou.module.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.storage.ImageStorage;
import com.norvilia.loveyou.module.common.MoreMenuPopup;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.image.ImageLoader;

import java.io.File;

public class XiaoHuangTuWebViewActivity extends WebViewActivity {

    private MoreMenuPopup moreMenu;
    /**
     * Url of the image most recently long-pressed; each image long press overwrites it.
     */
    private String longPressImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarActions(new Integer[]{R.id.action_back, R.id.action_more});
        // Returns true for every long press, image or not, so the WebView's own long-press
        // handling never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView webView = (WebView) v;
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult != null) {
                    final int type = hitTestResult.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // For both image hit types getExtra holds the image url.
                        longPressImageUrl = hitTestResult.getExtra();
                        ImageLoader.loadBitmap(longPressImageUrl, new ImageLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                // Names the file IMG_ plus the current time in milliseconds, so
                                // repeated saves get distinct names unless two fall in the same
                                // millisecond.
                                String originPath = ImageStorage.getInstance().getImageDir() + "/IMG_" + System.currentTimeMillis() + ".jpg";
                                String path = ImageStorage.getInstance().saveBitmap(originPath, bitmap, 0, true);
                                // An empty path from saveBitmap means the save failed.
                                if (StringUtils.isEmpty(path)) {
                                    ToastUtils.show("保存失败");
                                } else {
                                    ToastUtils.show("图片保存到" + path);
                                    //通知相册更新
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(new File(path));
                                    intent.setData(uri);
                                    sendBroadcast(intent);
                                }

                            }
                        });
                    }
                }
                return true;
            }
        });
        setViewClickListener(R.id.action_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is built once on the first tap and reused; the isShowing check stops a
                // second tap from showing it again while it is open.
                if (moreMenu == null) {
                    moreMenu = new MoreMenuPopup(getActivityContext());
                    moreMenu.addItem(0, "用浏览器打开", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the url at tap time, so the browser gets the page now shown
                            // rather than the one first loaded.
                            Uri uri = Uri.parse(webView.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            moreMenu.dismiss();
                        }
                    });
                    moreMenu.refresh();
                }
                if (!moreMenu.isShowing()) {
                    moreMenu.showAsDropDown(findView(R.id.action_more), 0, 0);
                }
            }
        });
    }
}
