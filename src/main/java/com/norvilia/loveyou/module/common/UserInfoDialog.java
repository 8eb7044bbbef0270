/*
 * Shows a profile card for one friend: name, sex, birthday and ID code, plus a round avatar over a
 * blurred copy of it. Two buttons change with who the friend is. Callers chain setGroup,
 * loadFriend and setErrorMessage, then call show. loadFriend binds the text and avatar at once,
 * while show builds the buttons from whatever group and error text are set by then. An invite
 * panel can replace the message panel; it creates an InviteShareKit on demand, and dismiss
 * releases that kit.
 */
package com.norvilia.loveyou.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.Friend;
import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.FriendCache;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.module.app.imageloader.ImageEffects;
import com.norvilia.loveyou.module.app.imageloader.ImageLoadListener;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.common.kit.InviteShareKit;
import com.norvilia.loveyou.module.group.setting.GroupSettingActivity;
import com.norvilia.loveyou.module.setting.ModifyNameActivity;
import com.norvilia.loveyou.module.setting.PersonSettingActivity;
import com.norvilia.loveyou.module.share.callback.ShareResultListener;
import com.norvilia.loveyou.ui.dialog.BaseDialog;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.utils.ClipboardUtils;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.UrlShortener;

public class UserInfoDialog extends BaseDialog {

    private Context context;
    /**
     * Null until loadFriend finds the uid in the cache; show refuses to open while it is null.
     */
    private Friend friend;
    /**
     * Optional; with no group or an empty group id, the signed-in user sees no space settings
     * button, and remark editing gets an empty group id.
     */
    private Group group;
    private CircleTextImageView avatarView;
    private ImageView avatarBackground;
    private TextView nameText;
    private TextView messageText;
    private TextView whiteButton;
    private TextView yellowButton;
    private TextView errorText;
    /**
     * Built lazily by showInviteView, then released and set back to null by dismiss.
     */
    private InviteShareKit inviteKit;

    public UserInfoDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_user_view);
        this.avatarView = findViewById(R.id.user_avatar);
        this.avatarBackground = findViewById(R.id.avatar_bg);
        this.nameText = findViewById(R.id.user_name);
        this.messageText = findViewById(R.id.user_message);
        this.whiteButton = findViewById(R.id.button_white);
        this.yellowButton = findViewById(R.id.button_yellow);
        this.errorText = findViewById(R.id.user_error_message);

        avatarView.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
        avatarView.setBorderWidth(ScreenUtils.dpToPx(3f));
    }

    private String getDisplayName() {
        // Prefers the remark over the friend's own nickname; a null or empty remark falls back to
        // the nickname.
        if (StringUtils.isEmptyOrNull(friend.getRemark())) {
            return friend.getNickName();
        } else {
            return friend.getRemark();
        }
    }

    private void bindUserInfo() {
        // Adds a "me" suffix when the friend record is the signed-in user.
        if (UserSession.getUserId().equals(friend.getFriendUid())) {
            nameText.setText(getDisplayName() + " (我)");
        } else {
            nameText.setText(getDisplayName());
        }
        StringBuilder msg = new StringBuilder();
        // Sex code 1 maps to the male label, 2 to the female label, and any other value, including
        // 0, to the undisclosed label.
        if (friend.getSex() == 1) {
            msg.append("男");
        } else if (friend.getSex() == 2) {
            msg.append("女");
        } else {
            msg.append("保密");
        }

        // Builds a line like "<sex> / <birthday> / <id code>", using the unknown label when the ID
        // code is null or empty.
        msg.append(" / ").append(DateUtils2.formatDate(friend.getBirthday())).append(" / ")
                .append(StringUtils.isEmptyOrNull(friend.getIdCode()) ? "未知" : friend.getIdCode());

        messageText.setText(msg.toString());

        // The same options object is reused for the backdrop below, so blur is added only after
        // the avatar has been displayed without it.
        final ImageOptions options = new ImageOptions();
        options.ofFadeDur(0);
        options.ofEmptyColor(Color.TRANSPARENT);
        options.ofResetView(true);
        options.ofPath(friend.getPhoto());
        options.ofUrl(friend.getPhoto());
        options.ofImageSize(ImageSize.SIZE_SSS);
        options.ofDefaultImage(R.drawable.ic_default_icon);
        options.ofDisplayImage(true);

        // A fresh load and a cache hit both feed the bitmap into the blurred backdrop, so the
        // backdrop appears either way; a null bitmap leaves it unchanged.
        ImageLoader.getInstance().display(avatarView, options, new ImageLoadListener() {
            @Override
            public void onLoaded(int id, String url, View v, Bitmap bitmap) {
                if (bitmap != null) {
                    showBlurredBackground(bitmap);
                }
            }

            public void showBlurredBackground(Bitmap bitmap) {
                options.ofBlur(30);
                ImageEffects.applyBlur(avatarBackground, options, bitmap);
            }

            @Override
            public void onCached(String url, View v, Bitmap img) {
                if (img != null) {
                    showBlurredBackground(img);
                }
            }
        });
    }


    private void setupButtons() {
        // There are three layouts. The signed-in user gets personal settings, plus space settings
        // when a group with an id is set. A friend with a visible, non-empty error message gets
        // edit remark plus invite again. Any other friend gets only edit remark.
        if (UserSession.getUserId().equals(friend.getFriendUid())) {
            if (group == null || StringUtils.isEmptyOrNull(group.getGroupId())) {
                yellowButton.setVisibility(View.GONE);
            } else {
                yellowButton.setVisibility(View.VISIBLE);
                yellowButton.setText("当前空间设置");
                yellowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgent.logEvent("EVENT_MUTUAL_SETTING_FROM_DIALOG2");
                        Intent intent = new Intent(getContext(), GroupSettingActivity.class);
                        intent.putExtra("group_id", group.getGroupId());
                        getContext().startActivity(intent);
                        dismiss();
                    }
                });
            }

            whiteButton.setVisibility(View.VISIBLE);
            whiteButton.setText("个人设置");
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonSettingActivity.start(getContext());
                    dismiss();
                }
            });
        } else if (errorText.getVisibility() == View.VISIBLE && !StringUtils.isEmptyOrNull(errorText.getText().toString())) {
            // This branch depends on setErrorMessage having run before show, because the error
            // text is read here, not when it is set.
            yellowButton.setVisibility(View.VISIBLE);
            yellowButton.setText("修改备注");
            yellowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes an empty group id when no group is set.
                    ModifyNameActivity.startForRemark(getContext(), group == null ? "" : group.getGroupId(), friend.getFriendUid());
                    dismiss();
                }
            });
            whiteButton.setVisibility(View.VISIBLE);
            whiteButton.setText("再次邀请");
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInviteView();
                }
            });
        } else {
            yellowButton.setVisibility(View.GONE);
            whiteButton.setVisibility(View.VISIBLE);
            whiteButton.setText("修改备注");
            whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModifyNameActivity.startForRemark(getContext(), group == null ? "" : group.getGroupId(), friend.getFriendUid());
                    dismiss();
                }
            });
        }

        // Each show starts on the message panel, even if the invite panel was open when the dialog
        // was last closed.
        this.findViewById(R.id.user_message_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.user_invite_layout).setVisibility(View.GONE);
    }

    /**
     * The kit is built on first use and reused until it is released. The context must be a BaseActivity,
     * because the kit registers for its activity results.
     */
    private void showInviteView() {
        // The group and photo reach the kit only when it is created, so a later setGroup has no
        // effect on it until dismiss clears it.
        if (inviteKit == null) {
            inviteKit = new InviteShareKit((BaseActivity) context);
            inviteKit.setGroup(group);
            inviteKit.sendText(friend.getPhoto());
        }
        this.findViewById(R.id.user_message_layout).setVisibility(View.GONE);
        this.findViewById(R.id.user_invite_layout).setVisibility(View.VISIBLE);
        // Back only swaps the panels; the kit is kept.
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.user_message_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.user_invite_layout).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.invite_by_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteKit.shareToPlatform(1, new ShareResultListener(inviteKit));
                // Calls the base dismiss instead of this class's override, so the kit is not
                // released and stays registered for activity results while the share completes.
                UserInfoDialog.super.dismiss();
            }
        });

        findViewById(R.id.invite_by_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteKit.shareToPlatform(2, new ShareResultListener(inviteKit));
                UserInfoDialog.super.dismiss();
            }
        });

        findViewById(R.id.invite_by_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog takes an Activity, so the context must be one here.
                LoadingDialog.showLoading((Activity) context, "获取中", true);
                // The invite URL is read before the dialog is dismissed below, because dismiss
                // releases and clears the kit; the callback uses only the context.
                UrlShortener.shorten(inviteKit.getInviteUrl(), new UrlShortener.ShortenCallback() {
                    @Override
                    public void onResult(String shortUrl) {
                        LoadingDialog.dismissLoading();
                        ClipboardUtils.copyToClipboard(context, "我在黑凤梨邀请你成为我最亲密的好友 " + shortUrl);
                        ToastUtils.showToast("邀请链接已复制");
                    }
                });
                // Closes at once without waiting for the short URL; the copy and the toast run
                // when the callback arrives.
                UserInfoDialog.this.dismiss();
            }
        });
    }


    public UserInfoDialog setGroup(Group group) {
        this.group = group;
        return this;
    }

    /**
     * If the uid is not in the cache, the previous friend, if any, and the bound views stay as
     * they were.
     */
    public UserInfoDialog loadFriend(String uid) {
        Friend friend = FriendCache.getInstance(getContext()).findByFriendUid(uid);
        if (friend != null) {
            this.friend = friend;
            bindUserInfo();
        }
        return this;
    }

    public UserInfoDialog setErrorMessage(String text) {
        // A null or empty text hides the error line; a visible, non-empty one is what makes
        // setupButtons choose the invite layout.
        errorText.setVisibility(StringUtils.isEmptyOrNull(text) ? View.GONE : View.VISIBLE);
        errorText.setText(text);
        return this;
    }

    @Override
    public void dismiss() {
        // Releasing the kit here unregisters its activity result listener; the share buttons
        // bypass this by calling the base dismiss.
        super.dismiss();
        if (inviteKit != null) {
            inviteKit.release();
            inviteKit = null;
        }
    }

    @Override
    public void show() {
        // With no friend loaded, only a toast saying the user info was not found appears.
        // Otherwise the buttons are rebuilt on every show.
        if (friend == null) {
            ToastUtils.showToast("找不到用户信息");
        } else {
            setupButtons();
            super.show();
        }
    }
}
