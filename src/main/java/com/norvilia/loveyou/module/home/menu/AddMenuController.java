/*
 * Drives an add menu that pops up inside the activity's layout: the add-friend row animates
 * between collapsed and expanded, and three option rows slide down into a stack 60 dp apart. show
 * and hide check the expanded flag, and animateMenu will not start while another run is in
 * progress. A single animated value drives the row's left margin, the arrow's rotation and the
 * rows' Y positions together. Clicks on the option rows report indices 0, 1 and 2 to the listener,
 * while the add-friend row and the popup background collapse the menu.
 */
package com.norvilia.loveyou.module.home.menu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.utils.ScreenUtils;

public class AddMenuController {

    private BaseActivity activity;

    private LinearLayout popupLayout;
    private OnMenuItemClickListener listener;

    private LinearLayout addTwoPersonsSpace;
    private LinearLayout searchInvite;
    private LinearLayout qrcodeScan;

    private LinearLayout addFriendView;
    private WMImageView addFriendIcon;
    private WMImageView roleHelpIcon;

    private LinearLayout.LayoutParams addFriendParams;
    private int collapsedMargin;
    private boolean animating = false;
    private boolean expanded = false;

    /**
     * initViews looks views up through the activity, so popup_layout must already be part of the
     * activity's content; the fragment argument is not stored.
     */
    public AddMenuController(Fragment fragment, BaseActivity activity) {
        this.activity = activity;
        initViews();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int menuIndex);
    }

    public void setListener(OnMenuItemClickListener l) {listener = l;}

    /**
     * Indices are fixed in bindClickListeners: 0 two-persons space, 1 search invite, 2 QR code
     * scan. With no listener set, the click is ignored.
     */
    private void dispatchItemClick(int index) {
        if (listener != null) listener.onItemClick(index);
    }

    private void initViews() {
        popupLayout = (LinearLayout) activity.findViewById(R.id.popup_layout);
        addTwoPersonsSpace = (LinearLayout) popupLayout.findViewById(R.id.add_two_persons_space);
        searchInvite = (LinearLayout) popupLayout.findViewById(R.id.search_invite);
        qrcodeScan = (LinearLayout) popupLayout.findViewById(R.id.qrcode_scan);

        addFriendView = (LinearLayout) popupLayout.findViewById(R.id.add_friend);
        addFriendIcon = (WMImageView) popupLayout.findViewById(R.id.ic_add_friend);
        roleHelpIcon = (WMImageView) popupLayout.findViewById(R.id.role_help);
        addFriendParams = (LinearLayout.LayoutParams) addFriendView.getLayoutParams();

        // Collapsed left margin of the add-friend row: if dpToPx(48) is 96 px and the layout
        // margin is 16 px, this is 112 px.
        collapsedMargin = ScreenUtils.dpToPx(48.0F) + addFriendParams.leftMargin;

        expanded = false;

        // 点击事件绑定
        bindClickListeners();
    }

    private void bindClickListeners() {
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        addTwoPersonsSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(0);
            }
        });

        searchInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(1);
            }
        });

        qrcodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(2);
            }
        });

        // The option rows handle their own clicks first, so this fires only for taps on the
        // background around them.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        if (expanded) return;
        animateMenu(true);
    }

    public void hide() {
        if (!expanded) return;
        animateMenu(false);
    }

    private void animateMenu(final boolean expand) {
        if (animating) return;

        // expanded flips before any frame runs, so a repeated show is stopped by its own check,
        // and an opposite call made mid-run is stopped by the animating guard.
        expanded = expand;
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(300);
        // The value runs from 0 to 1 when opening and from 1 to 0 when closing, so val always
        // means how far open the menu is.
        valueAnimator.setFloatValues(expand ? 0 : 1, expand ? 1 : 0);
        if (expand) {
            valueAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            valueAnimator.setInterpolator(new AccelerateInterpolator());
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // With a 112 px collapsed margin, val 0.5 gives 56 px and val 1 gives 0.
                // requestLayout is needed because changing the params object alone does not
                // trigger a new layout pass.
                addFriendParams.leftMargin = (int) ((1 - val) * collapsedMargin);
                addFriendView.requestLayout();

                // In both directions the rotation goes from 0 to 180 degrees, because (1 - val)
                // rises as val falls when closing.
                addFriendIcon.setRotation(expand ? 180 * val : 180 * (1 - val));
                // Offset from -3 rows up to 0: if dpToPx(60) is 120 px, val 0 gives -360 px and
                // val 0.5 gives -180 px.
                setMenuTranslationY((int)((1 - val) * (0 - ScreenUtils.dpToPx(60.0F) * 3)));
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // The popup becomes visible before opening starts but is hidden only when closing
                // ends, so the rows stay visible while they slide away.
                if(expand) {
                    roleHelpIcon.setVisibility(View.GONE);
                    popupLayout.setVisibility(View.VISIBLE);
                }else {
                    roleHelpIcon.setVisibility(View.VISIBLE);
                }
                // Cleared only in onAnimationEnd, so animateMenu refuses new runs until this one
                // finishes.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Rotation goes back to 0 and the opposite arrow image is swapped in, so the image
                // shown matches the direction the arrow has just turned to.
                addFriendIcon.setRotation(0);
                if (expand) {
                    addFriendIcon.setImageResource(R.drawable.up_arrow);
                } else {
                    addFriendIcon.setImageResource(R.drawable.down_arrow);
                    popupLayout.setVisibility(View.GONE);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        valueAnimator.start();
    }

    /**
     * setY sets an absolute position within each row's parent rather than a translation, so at y =
     * 0 the rows sit at 0, 60 dp and 120 dp.
     */
    private void setMenuTranslationY(int y) {
        addTwoPersonsSpace.setY(y);
        searchInvite.setY(y + ScreenUtils.dpToPx(60.0F));
        qrcodeScan.setY(y + ScreenUtils.dpToPx(60.0F) * 2);
    }
}
