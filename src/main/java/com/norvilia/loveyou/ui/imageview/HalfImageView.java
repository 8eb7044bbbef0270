/*
 * A picture frame that shows either two side-by-side CameraImageView halves or a single full
 * image, swapping between them through visibility. setLeftHalfPiTu and setRightHalfPiTu fill one
 * half each from an IMHalfPiTu and hide the full image. showFullImage does the reverse and loads
 * one large image. A dash view between the halves is shown only when both halves carry the camera
 * flag. The frame's height is set to three quarters of its width once, the first time onMeasure
 * sees a real laid-out size.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalriria.config.AppResources;
import com.dalriria.leankit.model.message.file.IMHalfPiTu;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;

/**
 * 噼图
 * 可有两张半图 或 一张整图
 */
public class HalfImageView extends FrameLayout {
    private CameraImageView leftImage;
    private CameraImageView rightImage;
    private WMImageView fullImage;
    private View dashView;
    /**
     * This cached size is captured once; zero means it has not been taken yet.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public HalfImageView(Context context) {
        this(context, null);
    }

    public HalfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HalfImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * 调整自身高度
     */
    private void adjustHeight() {
        if (measuredWidth <= 0) return;
        // Height is 3/4 of the width with integer division: 400 gives 300, and 401 also gives 300.
        int height = measuredWidth * 3 / 4;
        if (measuredHeight != height) {
            measuredHeight = height;
            // This edits the existing LayoutParams in place, so the view must already have params
            // from its parent when it is measured.
            getLayoutParams().height = measuredHeight;
            getLayoutParams().width = measuredWidth;
        }
    }

    /**
     * 初始化View
     */
    private void initViews(Context context, AttributeSet attrs) {
        // The view is inflated with attachToRoot true, so the children live directly in this
        // FrameLayout. The casts depend on the layout's ids holding these view types.
        LayoutInflater.from(context).inflate(R.layout.define_half_image_view, this, true);
        leftImage = (CameraImageView) findViewById(R.id.half_left_image);
        rightImage = (CameraImageView) findViewById(R.id.half_right_image);
        fullImage = (WMImageView) findViewById(R.id.full_image);
        dashView = findViewById(R.id.dash);
    }

    /**
     * 更新噼图的显示样式
     */
    private void updateCameraView(CameraImageView cameraImageView, IMHalfPiTu piTu) {
        // For status 0 with an image name starting "bg_template", the name is looked up as a
        // bundled drawable through getIdentifier, which returns 0 when no such drawable exists.
        if (piTu != null && piTu.getStatus() == 0 && piTu.getImage().startsWith("bg_template")) {
            int imageRes = getResources().getIdentifier(piTu.getImage(), "drawable", getContext().getPackageName());
            // 设置背景
            cameraImageView.setBackgroundColor(0x00000000);
            cameraImageView.setHasCamera(true);
            cameraImageView.setImageResource(imageRes);
        } else {
            if (piTu != null) {
                // For remote or local images, the camera badge is still tied to status 0.
                cameraImageView.setHasCamera(piTu.getStatus() == 0);

                // The half is loaded through ImageLoader from the local path and the URL at the
                // small size, with no fade, no default image and a transparent empty colour.
                ImageOptions options = ImageOptions.getDefaultOption();
                options.ofDefaultImage(0);
                options.ofEmptyColor(0x00000000);
                options.ofResetView(true);
                options.ofPath(piTu.getSourceAddr());
                options.ofUrl(piTu.getImage());
                options.ofFadeDur(0);
                options.ofImageSize(ImageSize.SIZE_S);
                ImageLoader.getInstance().display(cameraImageView, options);
            } else {
                // A null half only gets a placeholder background, without an earlier item's image
                // or camera flag.
                cameraImageView.setHasCamera(false);
                cameraImageView.setImageDrawable(null);
                cameraImageView.setBackgroundColor(AppResources.getColor(R.color.img_background));
            }
        }

        // Updating either half switches the frame back to half mode, even after showFullImage.
        cameraImageView.setVisibility(View.VISIBLE);
        fullImage.setVisibility(GONE);

        // fullImage was just hidden, so the outcome rests on the two flags. For example, if the
        // left half has status 0 and the right half has status 1, the right flag is false and the
        // dash stays hidden.
        if (fullImage.getVisibility() == View.VISIBLE || !leftImage.getHasCamera() || !rightImage.getHasCamera()) {
            dashView.setVisibility(GONE);
        } else {
            dashView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full mode only hides the halves; their images and camera flags stay in place for a later
     * switch back.
     */
    public void showFullImage(String path, String url) {
        // 显示完整图片
        fullImage.setVisibility(View.VISIBLE);

        // 隐藏两张半图
        leftImage.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        dashView.setVisibility(GONE);

        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofDefaultImage(0);
        options.ofResetView(true);
        options.ofPath(path);
        options.ofUrl(url);
        options.ofFadeDur(0);
        options.ofImageSize(ImageSize.SIZE_L);
        ImageLoader.getInstance().display(fullImage, options);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before the first layout, getWidth() is 0, so adjustHeight returns early and capture is
        // retried on the next measure. Once the height is set, this block never runs again.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = getWidth();
            measuredHeight = getHeight();
            adjustHeight();
        }
    }

    /**
     * Fills the left half; a null item leaves it as a plain placeholder.
     */
    public void setLeftHalfPiTu(IMHalfPiTu piTu) {
        updateCameraView(leftImage, piTu);
    }

    public void setRightHalfPiTu(IMHalfPiTu piTu) {
        updateCameraView(rightImage, piTu);
    }
}
