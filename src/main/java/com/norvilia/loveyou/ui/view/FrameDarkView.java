/*
 * Renders a header that shows either a light title bar or a dark variant over a shaded background
 * image, chosen by fixBackground, and tints it while a finger is down. bindData fills both
 * variants at once, so switching between them needs no rebinding. dispatchTouchEvent records a
 * touch state, and a pre-draw listener added on each press feeds that state to applyStatus before
 * every frame until the touch ends. setFixBackground must be called to pick a variant, since
 * applyStatus is the only code here that sets either layout's visibility.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.ui.imageview.ShaderImageView;
import com.norvilia.loveyou.utils.StringUtils;

public class FrameDarkView extends FrameLayout {
    private static final String TAG = FrameDarkView.class.getSimpleName();

    /**
     * Marker annotation with no members; the values it tags are plain ints: 1 pressed, 2 moving, 3
     * released, 4 cancelled or idle.
     */
    public @interface Status {
    }

    View titleLayout;
    View darkTitleLayout;
    CircleImageView avatar;
    WMTextView title;
    WMTextView subtitle;
    WMTextView unreadView;
    ShaderImageView backgroundView;
    CircleImageView darkAvatar;
    WMTextView darkTitle;
    WMTextView darkSubtitle;
    WMImageView setupView;

    boolean fixBackground;

    /**
     * Starts at 4 so the header draws in its unpressed look until the first press.
     */
    @Status
    int touchState = 4;

    public FrameDarkView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public FrameDarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public FrameDarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * The pressed states 1 and 2 darken whichever variant is visible: the light bar gets a
     * translucent grey fill instead of white, and the dark one raises the shader alpha from 0.3 to
     * 0.6. The other layout is hidden so only one variant shows.
     */
    private void applyStatus(@Status int status) {
        if (!fixBackground) {
            darkTitleLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            if (status == 1 || status == 2) {
                titleLayout.setBackgroundColor(Color.argb(34, 67, 69, 71));
            } else {
                titleLayout.setBackgroundColor(Color.WHITE);
            }
        } else {
            darkTitleLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            if (status == 1 || status == 2) {
                backgroundView.setShaderAlpha(.6F);
            } else {
                backgroundView.setShaderAlpha(.3F);
            }
        }
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Both inflated layouts contain children with the same avatar, title and subtitle ids, so
        // each lookup is scoped to its own container rather than to this view.
        LayoutInflater.from(context).inflate(R.layout.frame_dark_view, this);
        titleLayout = findViewById(R.id.title_layout);
        darkTitleLayout = findViewById(R.id.dark_title_layout);


        avatar = (CircleImageView) titleLayout.findViewById(R.id.avatar);
        title = (WMTextView) titleLayout.findViewById(R.id.title);
        subtitle = (WMTextView) titleLayout.findViewById(R.id.subtitle);
        unreadView = (WMTextView) titleLayout.findViewById(R.id.unread);

        backgroundView = (ShaderImageView) darkTitleLayout.findViewById(R.id.background);
        darkAvatar = (CircleImageView) darkTitleLayout.findViewById(R.id.avatar);
        darkTitle = (WMTextView) darkTitleLayout.findViewById(R.id.title);
        darkSubtitle = (WMTextView) darkTitleLayout.findViewById(R.id.subtitle);
        setupView=(WMImageView)darkTitleLayout.findViewById(R.id.setup);
    }

    public void bindData(String url, ImageOptions imageOptions, String titleText, String subtitleText, String darkSubtitleText, String unread) {
        // Both avatars load from the caller's options; url feeds only the background image, which
        // shows the list placeholder until it loads.
        ImageLoader.getInstance().display(avatar, imageOptions);
        ImageLoader.getInstance().display(darkAvatar, imageOptions);
        ImageOptions o = new ImageOptions().ofUrl(url).ofDefaultImage(R.drawable.list_default_bg);
        ImageLoader.getInstance().display(backgroundView, o);

        title.setText(titleText);
        this.darkTitle.setText(titleText);

        this.subtitle.setText(subtitleText);
        this.darkSubtitle.setText(darkSubtitleText);

        // A null or empty count hides the badge rather than showing blank text.
        if (StringUtils.isEmptyOrNull(unread)) {
            unreadView.setVisibility(GONE);
        } else {
            unreadView.setText(unread);
            unreadView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // These branches only record the touch; the pre-draw listener applies the state, so the
        // tint changes with the next frame.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                touchState = 3;
                break;
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                // Each press registers a new listener. It reapplies the look on every frame while
                // the state is 1 or 2, and unregisters itself after the first frame that sees 3 or
                // 4. Returning true lets that frame draw.
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        applyStatus(touchState);
                        if (touchState != 1 && touchState != 2) {
                            getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                touchState = 2;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 4;
                break;
            default:
                break;
        }
        // The event is always passed on, so children such as the avatars and the setup button
        // still receive their clicks.
        return super.dispatchTouchEvent(ev);
    }


    public void setFixBackground(boolean fixBackground) {
        this.fixBackground = fixBackground;
        // Applies the unpressed state at once so the chosen variant shows without waiting for a
        // touch.
        applyStatus(4);
    }

    public void setOnAvatarClickListener(@NonNull OnClickListener l) {
        // One listener serves both avatars, so it fires whichever variant is visible.
        avatar.setOnClickListener(l);
        darkAvatar.setOnClickListener(l);
    }

    public void setOnSetupListener(@NonNull OnClickListener l) {
        setupView.setOnClickListener(l);
    }
}
