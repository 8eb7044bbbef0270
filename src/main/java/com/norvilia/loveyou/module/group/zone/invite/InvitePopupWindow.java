/*
 * Full-screen popup for inviting someone to a group. It offers WeChat or QQ sharing through
 * InviteShareHelper, or copies a shortened invite link to the clipboard. showCentered slides the
 * card and close button in from off-screen offsets while fading the background in. dismiss plays
 * the reverse over 300 ms and only then closes the window. The share buttons set a dismiss
 * listener, so the share starts only after the window is closed. isDismissing stops overlapping
 * close animations.
 */
package com.norvilia.loveyou.module.group.zone.invite;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.module.app.click.AnimatorEndAdapter;
import com.norvilia.loveyou.module.share.callback.ShareResultListener;
import com.norvilia.loveyou.ui.popup.ActivityPopupWindow;
import com.norvilia.loveyou.utils.ClipboardUtils;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.UrlShortener;

public class InvitePopupWindow extends ActivityPopupWindow {

    private View cardLine, cardLayout, cardClose, rootView;
    /**
     * Example with a 1920 px screen: cardOffset -1920 puts the card one screen above its rest
     * spot, and closeOffset 640 puts the close button a third of a screen below.
     */
    private int closeOffset, cardOffset;
    private InviteShareHelper shareHelper;

    public InvitePopupWindow(BaseActivity activity, @NonNull Group group) {
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_group_invite_view, null),
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        attachActivity(activity);
        cardLine = findContentViewById(R.id.card_line);
        cardLayout = findContentViewById(R.id.card_layout);
        cardClose = findContentViewById(R.id.card_close);
        rootView = findContentViewById(R.id.root_view);
        cardOffset = -ScreenUtils.screenHeight;
        closeOffset = ScreenUtils.screenHeight / 3;
        shareHelper = new InviteShareHelper(activity);
        shareHelper.setGroup(group);
        cardClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareHelper != null) {
                    // Releases the share helper before closing when the popup is closed with no
                    // share.
                    shareHelper.release();
                }
                dismiss();
            }
        });
        setupShareButtons();
        // On SDK 16 and later, content is laid out behind the status bar so the popup covers the
        // whole screen.
        if (Build.VERSION.SDK_INT >= 16) {
            View view = getContentView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void setupShareButtons() {
        findContentViewById(R.id.invite_by_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this replaces any earlier dismiss listener. The share call is deferred
                // to it instead of being made here.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        shareHelper.share(1, new ShareResultListener(shareHelper));
                    }
                });
                dismiss();
            }
        });
        findContentViewById(R.id.invite_by_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        shareHelper.share(2, new ShareResultListener(shareHelper));
                    }
                });
                dismiss();
            }
        });
        findContentViewById(R.id.invite_by_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until the shorten callback hides it. This is
                // independent of the popup, which closes right away.
                LoadingDialog.showLoading(getActivity(), "获取中", true);
                // The invite URL is read now, before the helper is released below. The callback
                // copies the prefixed message and shows a toast whatever URL it returns.
                UrlShortener.shorten(shareHelper.getInviteUrl(), new UrlShortener.ShortenCallback() {
                    @Override
                    public void onResult(String url) {
                        LoadingDialog.dismissLoading();
                        ClipboardUtils.copyToClipboard(getActivity(), "我在黑凤梨邀请你成为我最亲密的好友 " + url);
                        ToastUtils.showToast("邀请链接已复制");
                    }
                });
                if (shareHelper != null) {
                    shareHelper.release();
                }
                dismiss();
            }
        });
    }

    /**
     * Set while the close animation runs and cleared when it ends.
     */
    boolean isDismissing = false;

    @Override
    public void dismiss() {
        // Repeat calls during the 300 ms animation are ignored, so only one close animation and
        // one real dismiss happen.
        if (isDismissing) return;

        isDismissing = true;

        // percent 0 is the resting layout and 1 is fully off-screen. The background alpha is 255 *
        // (1 - percent), so at 0.5 it is 127.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames are skipped once the popup has no activity.
                if (getActivity() == null) return;
                float percent = (float) animation.getAnimatedValue();
                cardLine.setTranslationY(cardOffset * percent);
                cardLayout.setTranslationY(cardOffset * percent);
                cardClose.setTranslationY(closeOffset * percent);
                float scale = 1 - percent;
                rootView.getBackground().setAlpha((int) (255 * scale));
            }
        });
        animator.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The root is hidden, the window is really closed, and then the guard is cleared
                // so the popup can be closed again after a later show.
                rootView.setVisibility(View.GONE);
                InvitePopupWindow.super.dismiss();
                isDismissing = false;
            }
        });
        animator.start();
    }

    @Override
    public void showCentered() {
        // The window is shown first, then animated from 1 to 0 over 400 ms: the views slide from
        // their offsets to rest and the background goes from clear to opaque.
        super.showCentered();
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getActivity() == null) return;
                float percent = (float) animation.getAnimatedValue();
                cardLine.setTranslationY(cardOffset * percent);
                cardLayout.setTranslationY(cardOffset * percent);
                cardClose.setTranslationY(closeOffset * percent);
                float scale = 1 - percent;
                rootView.getBackground().setAlpha((int) (255 * scale));
            }
        });
        animator.start();
    }
}
