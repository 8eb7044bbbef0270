/*
 * Shows the signed-in user's avatar, nickname, identify code and a QR code for the user's card
 * URL, with buttons that share that URL to WeChat or QQ. The constructor sets the layout, builds a
 * QrCodeShareHelper from the context cast to BaseActivity, and then wires the views. Each share
 * tap checks the identify code, starts the share only if one exists, and then closes the dialog
 * through the base dismiss. The overriding dismiss releases the helper.
 */
package com.norvilia.loveyou.module.qrcode;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.share.callback.ShareResultListener;
import com.norvilia.loveyou.ui.dialog.BaseDialog;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.share.SHARE_MEDIA;

public class MyQrCodeDialog extends BaseDialog {

    /**
     * Created in the constructor and released by the overriding dismiss.
     */
    private QrCodeShareHelper shareHelper;

    public MyQrCodeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_my_qr_code_view);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        shareHelper = new QrCodeShareHelper((BaseActivity) context);
        initViews();
    }

    private void initViews() {

        // Loads the session avatar into the round view and falls back to the default icon when
        // there is no image.
        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofResetView(false);
        options.ofDefaultImage(R.drawable.ic_default_icon);
        options.ofUrl(UserSession.getAvatar());
        ImageLoader.getInstance()
                .display((CircleImageView) findViewById(R.id.user_avatar)
                        , options);

        ((WMTextView) findViewById(R.id.user_name)).setText(UserSession.getNickName());

        // A null or empty identify code shows a placeholder string in hint gray instead of the
        // code in black.
        if (StringUtils.isEmptyOrNull(UserSession.getIdCode())) {
            ((WMTextView) findViewById(R.id.user_identify_code)).setText(AppResources.getString(R.string.identify_code_empty));
            ((WMTextView) findViewById(R.id.user_identify_code)).setTextColor(AppResources.getColor(R.color.font_gray_hint));
        } else {
            ((WMTextView) findViewById(R.id.user_identify_code)).setText(UserSession.getIdCode());
            ((WMTextView) findViewById(R.id.user_identify_code)).setTextColor(AppResources.getColor(R.color.app_black));
        }

        // Tapping the QR image goes through the overriding dismiss, so the share helper is
        // released.
        findViewById(R.id.user_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((WMImageView) findViewById(R.id.user_qr_code)).setImageBitmap(QrCodeUtils.createQrCodeBitmap(QrCodeUtils.buildQrCodeUrl(),
                ScreenUtils.dpToPx(240.0F), null, Color.BLACK));

        findViewById(R.id.qr_share_to_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserIdValid()) {
                    // The WeChat listener logs a success event for status 200 and a failure event
                    // for -1, then passes every status on to the default listener handling.
                    shareHelper.share(SHARE_MEDIA.WEIXIN, new ShareResultListener(shareHelper) {
                        @Override
                        public void onShareResult(SHARE_MEDIA platform, Object logData, int status) {
                            if (status == 200) {
                                EventAgent.logEvent("EVENT_MY_QRCODE_SHARE_SUCCESS2");
                            }
                            if (status == -1) {
                                EventAgent.logEvent("EVENT_MY_QRCODE_SHARE_FAILURE2");
                            }
                            super.onShareResult(platform, logData, status);
                        }
                    });
                }

                // Calls BaseDialog.dismiss directly, so the release in the override is not run and
                // the helper stays in place for the share that was just started.
                MyQrCodeDialog.super.dismiss();
            }
        });

        findViewById(R.id.qr_share_to_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserIdValid()) {
                    // The QQ share uses the plain listener and logs no analytics events.
                    shareHelper.share(SHARE_MEDIA.QQ, new ShareResultListener(shareHelper));
                }

                MyQrCodeDialog.super.dismiss();
            }
        });

    }

    /**
     * Returns false and shows a toast asking the user to log in again when the session has no
     * identify code.
     */
    private boolean isUserIdValid() {
        if (StringUtils.isEmptyOrNull(UserSession.getIdCode())) {
            ToastUtils.showToast("无法获取到用户ID,请重新登录后再试~~~");
            return false;
        }

        return true;
    }

    /**
     * The null check covers a dismiss before the constructor has set the helper.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (shareHelper != null) {
            shareHelper.release();
        }
    }
}
