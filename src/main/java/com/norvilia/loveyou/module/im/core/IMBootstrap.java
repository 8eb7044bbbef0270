/*
 * Wires the chat library into the app. registerMessageProviders maps numeric message types to the
 * provider classes that render them. initIM initialises the message DAO wrapper and installs four
 * hooks: a user provider that builds IMUser records from the app's user cache, a default handler
 * that forwards incoming messages to the dispatcher, an image engine that routes library image
 * requests through the app's image loader, and an upload engine that hands file messages to the
 * upload controller. Both methods are static and keep no state; the hooks capture the context
 * given to initIM.
 */
package com.norvilia.loveyou.module.im.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.dalriria.dblib.android.User;
import com.dalriria.dblib.util.Utils;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.engine.EngineMgr;
import com.dalriria.leankit.engine.imageloader.IMImageLoadEngine;
import com.dalriria.leankit.engine.imageloader.IMImageLoaderCallback;
import com.dalriria.leankit.engine.imageloader.ImgOpt;
import com.dalriria.leankit.engine.upload.IMUploadEngine;
import com.dalriria.leankit.model.message.IMFileMessage;
import com.dalriria.leankit.model.user.IMUser;
import com.dalriria.leankit.model.user.IMUserProvider;
import com.dalriria.leankit.receiver.CustomMessageHandler;
import com.dalriria.leankit.ui.provider.factory.ProviderFactory;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.module.app.imageloader.ImageLoadListener;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageLoaderUtils;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.im.cache.MessageDaoWrapper;
import com.norvilia.loveyou.module.im.dispatch.MessageDispatcher;
import com.norvilia.loveyou.module.im.provider.AudioMessageProvider;
import com.norvilia.loveyou.module.im.provider.ImageMessageProvider;
import com.norvilia.loveyou.module.im.provider.LocationMessageProvider;
import com.norvilia.loveyou.module.im.provider.CardMessageProvider;
import com.norvilia.loveyou.module.im.provider.GifEmojiMessageProvider;
import com.norvilia.loveyou.module.im.provider.PiTuMessageProvider;
import com.norvilia.loveyou.module.im.provider.TextMessageProvider;
import com.norvilia.loveyou.module.im.provider.VideoMessageProvider;
import com.norvilia.loveyou.module.upload.controller.MessageUploadController;
import com.norvilia.loveyou.utils.StringUtils;

public class IMBootstrap {


    /**
     * Type numbers 4 and 7 get no provider here.
     */
    public static void registerMessageProviders() {
        ProviderFactory.registerProvider(1, TextMessageProvider.class);
        ProviderFactory.registerProvider(2, ImageMessageProvider.class);
        ProviderFactory.registerProvider(3, AudioMessageProvider.class);
        ProviderFactory.registerProvider(5, LocationMessageProvider.class);
        ProviderFactory.registerProvider(6, VideoMessageProvider.class);
        ProviderFactory.registerProvider(8, CardMessageProvider.class);
        ProviderFactory.registerProvider(9, GifEmojiMessageProvider.class);
        ProviderFactory.registerProvider(10, PiTuMessageProvider.class);
    }

    public static void initIM(final Context context) {
        LeanIM.setImUserProvider(new IMUserProvider() {
            @Override
            public IMUser getIMUser(String userId) {
                Logger.logDebugTagged("IMUserProvider", "getIMUser " + userId);
                User user = UserCache.getInstance(context).findByUid(userId);
                IMUser imUser;
                // A user missing from the cache still yields an IMUser carrying only the id, so
                // the provider never returns null.
                if (user == null) {
                    imUser = new IMUser(userId);
                } else {
                    // Cached users are copied field by field: photo, id, remark and nick name.
                    imUser = new IMUser();
                    imUser.setPhoto(user.getPhoto());
                    imUser.setUserId(user.getUid());
                    imUser.setRemark(user.getRemark());
                    imUser.setNickName(user.getNick());
                }
                return imUser;
            }
        });


        MessageDaoWrapper.getInstance(context).init(context);


        // As the default handler, this forwards each message it receives, with its conversation
        // and client, to MessageDispatcher.
        AVIMMessageManager.registerDefaultMessageHandler(new CustomMessageHandler() {
            @Override
            public void onReceivedMessage(AVIMMessage avimMessage, AVIMConversation avimConversation, AVIMClient avimClient) {
                Log.i("MessageSR", "onReceivedMessage:" + Utils.toStringDo(avimMessage));
                MessageDispatcher.dispatch(avimMessage, avimConversation, avimClient);
            }
        });


        EngineMgr.setImageLoadEngine(new IMImageLoadEngine() {
            @Override
            public void displayImage(ImageView imageView, ImgOpt opt, final IMImageLoaderCallback callback) {
                final ImgOpt options = opt;
                Logger.logDebugTagged("EngineMgr", "displayImage:" + opt);
                // Static-map paths skip the option setup below and go straight to
                // ImageLoaderUtils.display, so the callback is never invoked for them.
                if (!StringUtils.isEmptyOrNull(options.getPath())
                        && options.getPath().contains("restapi.amap.com/v3/staticmap")) {
                    ImageLoaderUtils.display(options.getPath(), imageView);
                } else {
                    // The local path is set first. A key becomes a URL by prefixing
                    // ApiConfig.QiNiu_Header, and a non-empty explicit URL is applied afterwards
                    // and wins. For example, key "a" with url "b" ends with url "b", while key "a"
                    // alone ends with the header followed by "a".
                    ImageOptions imageOptions = ImageOptions.getDefaultOption();
                    imageOptions.ofPath(options.getPath());
                    if (!StringUtils.isEmptyOrNull(options.getKey())) {
                        imageOptions.ofUrl(ApiConfig.QiNiu_Header + options.getKey());
                    }
                    if (!StringUtils.isEmptyOrNull(options.getUrl())) {
                        imageOptions.ofUrl(options.getUrl());
                    }
                    imageOptions.ofDefaultImage(options.getDefaultImg());
                    // Fixed display settings: reset the view, no fade, no empty colour,
                    // transparent background and the small image size.
                    imageOptions.ofResetView(true);
                    imageOptions.ofFadeDur(0);
                    imageOptions.ofEmptyColor(0);
                    imageOptions.ofTransparentBg(true);
                    imageOptions.ofDisplayImage(true);
                    imageOptions.ofImageSize(ImageSize.SIZE_S);
                    ImageLoader.getInstance().display(imageView, imageOptions, new ImageLoadListener() {
                        // A fresh load and a cache hit both report success with the bitmap. A
                        // failure reports code 0 with the URL. A null callback is skipped.
                        @Override
                        public void onLoaded(int resultCode, String url, View target, Bitmap bitmap) {
                            if (callback != null)
                                callback.onSuccess(bitmap);
                        }

                        @Override
                        public void onLoadFailed(String url, View target) {
                            if (callback != null)
                                callback.onFailure(0, url);
                        }

                        @Override
                        public void onCached(String url, View view, Bitmap bitmap) {
                            if (callback != null)
                                callback.onSuccess(bitmap);
                        }
                    });
                }
            }
        });
        EngineMgr.setUploadEngine(new IMUploadEngine() {
            @Override
            public void upload(@NonNull IMFileMessage imFileMessage) {
                Logger.logDebugTagged("EngineMgr", "upload:" + imFileMessage);
                MessageUploadController.getInstance().uploadFileMessage(imFileMessage);
            }
        });


    }
}
