/*
 * Controls an overlay panel with three actions: text publish, voice recording by long press, and
 * "do not remind". It slides the inner root_view vertically while fading the panel background.
 * show() cancels any running hide, then animates from 240 dp below into place over 300 ms.
 * dismiss() and the long-press path both use animateOut, which starts from the current offset, so
 * an interrupted slide does not jump. After a long press, touches on the touch view are forwarded
 * to the RecordWindow until that window is dismissed, and then the panel hides fully.
 */
package com.norvilia.loveyou.module.group.zone;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.module.media.audio.RecordWindow;
import com.norvilia.loveyou.utils.ScreenUtils;

public class ZoneRecordPanel {

    private View panelView;
    private ZoneActions callback;
    private View.OnTouchListener recordTouchListener;
    /**
     * True while a hide animation runs, so a second hide request is ignored. show() resets it.
     */
    private boolean animating = false;
    private ValueAnimator hideAnimator;

    public ZoneRecordPanel(View rootView, ZoneActions clickListener) {
        this.panelView = rootView;
        this.callback = clickListener;
        setupListeners();
    }

    // Slides the panel down and fades the background, starting from the current position
    private void animateOut(final boolean dismissAfterHide) {
        if (!animating) {
            animating = true;
            final Drawable drawable = panelView.getBackground();
            final View rootView = panelView.findViewById(R.id.root_view);
            final int height = ScreenUtils.dpToPx(240.0F);
            // Worked example, if 240 dp is 720 px: a translation of 180 gives factor 0.25, an
            // animation from 0.25 to 0 and a duration of 300*0.25+30 = 105 ms. A translation of 0
            // gives factor 1 and 330 ms. When fully slid out, factor 0 is raised to 0.001 so the
            // animator still has a start value.
            float factor = 1 - rootView.getTranslationY() / (float) height;
            ValueAnimator animator = ValueAnimator.ofFloat(Math.max(0.001f, factor), 0).setDuration((int) (300 * factor) + 30);
            hideAnimator = animator;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    drawable.setAlpha((int) (255 * val));
                    rootView.setTranslationY(height * (1.0f - val));
                    // Completion is detected from the value dropping below 0.01 rather than from
                    // an end listener. The final frame is 0, so this branch always runs at the
                    // end.
                    if (val < 0.01) {
                        animating = false;
                        if (dismissAfterHide) {
                            // The long-press path passes false and leaves panelView visible, so
                            // the ongoing recording gesture on the touch view keeps arriving.
                            panelView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            animator.start();
        }
    }

    private void setupListeners() {
        panelView.findViewById(R.id.do_not_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicConfig.setInputRemind(false);
                EventAgent.logEvent("EVENT_MUTUAL_BUILD_LONG_CLICK2");
                dismiss();
            }
        });
        panelView.findViewById(R.id.send_tw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.startPublish(false);
                dismiss();
            }
        });
        panelView.findViewById(R.id.touch_view).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.touch_view).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RecordWindow recordWindow = callback.startVoiceRecord(false);
                // Returning false leaves the long press unconsumed, and the panel stays as it is.
                if (recordWindow == null) return false;
                recordWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Forwarding stops before the panel hides, so later touches no longer
                        // reach the closed window.
                        recordTouchListener = null;
                        dismiss();
                    }
                });
                // The RecordWindow acts as the touch listener that receives the rest of the
                // gesture.
                recordTouchListener = recordWindow;
                animateOut(false);
                return true;
            }
        });
        panelView.findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches land on touch_view, so its pressed state is mirrored onto send_record
                // for visual feedback.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        panelView.findViewById(R.id.send_record).setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        panelView.findViewById(R.id.send_record).setPressed(false);
                        break;

                }
                // Forward touches to the record window once a long press has opened it
                if (recordTouchListener != null) {
                    recordTouchListener.onTouch(v, event);
                }
                // Returns false so the view's own touch handling still runs, and that handling is
                // what detects the long click.
                return false;
            }
        });
        // A tap on the panel outside its controls dismisses it.
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        // Stops a pending hide so its update listener cannot keep sliding the panel out or set it
        // GONE after this show.
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        animating = false;
        final Drawable drawable = panelView.getBackground();
        final View rootView = panelView.findViewById(R.id.root_view);
        final int height = ScreenUtils.dpToPx(240.0F);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                if (drawable != null) {
                    drawable.setAlpha((int) (255 * val));
                }
                if (rootView != null) {
                    rootView.setTranslationY(height * (1.0f - val));
                }
            }
        });
        animator.start();
        // The start values are applied right after start(). They match the animation's first frame
        // at 0, so the panel does not flash in place.
        drawable.setAlpha(0);
        rootView.setTranslationY(height);
        panelView.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        // Reflects visibility only, so it stays true during a hide and after the long-press
        // slide-out.
        return panelView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        animateOut(true);
    }
}
