/*
 * Hosts a camera preview TextureView, a grid overlay and a PreviewView, all inflated from a
 * layout, and forwards camera settings to a CameraController chosen by API level. The controller
 * reports opening, closing, captured pictures and preview transforms through the inner
 * ListenerDispatcher, which passes each one to every registered CameraListener. The view registers
 * its own listener first; that listener decodes each captured picture through ImageDecoder and
 * hands the two resulting paths to the PreviewView. Measuring can follow the controller's aspect
 * ratio, and SavedState carries facing, aspect ratio, autofocus and flash across a state save and
 * restore.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.util.PiTuTemplate;
import com.norvilia.loveyou.module.pinTuCamera.controller.Camera1Controller;
import com.norvilia.loveyou.module.pinTuCamera.controller.Camera2Controller;
import com.norvilia.loveyou.module.pinTuCamera.base.AspectRatio;
import com.norvilia.loveyou.module.pinTuCamera.base.AspectRatios;
import com.norvilia.loveyou.module.pinTuCamera.base.CameraController;
import com.norvilia.loveyou.module.pinTuCamera.base.CameraViewUtils;
import com.norvilia.loveyou.module.pinTuCamera.base.OrientationHelper;
import com.norvilia.loveyou.module.pinTuCamera.decode.ImageDecoder;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Set;

/**
 * 用于预览相机
 */
public class CameraView extends FrameLayout {

    static final String TAG = CameraView.class.getSimpleName();
    /**
     * Camera backend picked once in the constructor; every camera getter and setter in this view
     * delegates to it.
     */
    private final CameraController implementation;
    private final TextureView textureView;
    private PreviewView editView;
    /**
     * Passes each display-orientation change to the controller. It runs only while the view is
     * attached, and onMeasure reads its last known orientation to orient the aspect ratio.
     */
    private final OrientationHelper orientationHelper;
    /**
     * Built during field initialization, so it already exists when the constructor hands it to the
     * controller.
     */
    private final ListenerDispatcher dispatcher = new ListenerDispatcher();

    /**
     * When true, onMeasure sizes the view from the camera aspect ratio instead of using the
     * parent's measure specs as given.
     */
    private boolean adjustViewBounds;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Facing {

    }

    public @interface Flash {

    }

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WrongConstant")
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 21 the Camera1Controller is used, and from 21 on the Camera2Controller; both
        // report back through dispatcher.
        if (Build.VERSION.SDK_INT < 21) {
            implementation = new Camera1Controller(dispatcher);
        } else {
            implementation = new Camera2Controller(dispatcher, context);
        }
        inflate(context, R.layout.camera_view, this);
        textureView = (TextureView) findViewById(R.id.texture_view);
        // Gives the controller the texture's surface callbacks, so it learns when the preview
        // surface is available or changes.
        textureView.setSurfaceTextureListener(implementation.getSurfaceTextureListener());
        // Attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraView, defStyleAttr, R.style.Widget_CameraView);
        adjustViewBounds = a.getBoolean(R.styleable.CameraView_android_adjustViewBounds, false);
        // setFacing also forces autofocus on, so the autoFocus attribute is applied after it to
        // take effect.
        setFacing(a.getInt(R.styleable.CameraView_facing, 0));
        String aspectRatio = a.getString(R.styleable.CameraView_aspectRatio);
        // Uses the aspectRatio string attribute when present, otherwise AspectRatios.DEFAULT.
        if (aspectRatio != null) {
            setAspectRatio(AspectRatio.parse(aspectRatio));
        } else {
            setAspectRatio(AspectRatios.DEFAULT);
        }
        setAutoFocus(a.getBoolean(R.styleable.CameraView_autoFocus, true));
        setFlash(a.getInt(R.styleable.CameraView_flash, 3));
        a.recycle();
        // Display orientation detector
        orientationHelper = new OrientationHelper(context) {
            @Override
            public void onDisplayOrientationChanged(int displayOrientation) {
                implementation.setDisplayOrientation(displayOrientation);
            }

        };
        // Field initializers run before the constructor body, so callback is non-null here; as the
        // first listener added, it runs before any listener added later through addCallback.
        addCallback(callback);

        gridLineView = (GridLineView) findViewById(R.id.gridline_view);
        editView = (PreviewView) findViewById(R.id.preview);
    }

    public void setEditStatus(@PreviewView.PreviewStatus int status, PiTuTemplate.Template template) {
        // A title of 0 means the template has no string resource, so the default tips become an
        // empty string; otherwise the resource is resolved with the view's context.
        String defaultTips = template.title == 0 ? "" : getContext().getString(template.title);
        setEditStatus(status, defaultTips, template.left, template.right);
    }

    public void setEditStatus(@PreviewView.PreviewStatus int status, String defaultTips, String left, String right) {
        editView.setStatusWithPaths(status, defaultTips, left, right);
    }

    public void setPreviewStatus(@PreviewView.PreviewStatus int status, PiTuTemplate.Template template) {
        // The template is set as the default before its status and paths are applied.
        editView.setDefaultTemplate(template);
        setEditStatus(status, template);
    }

    public void addCallback(@NonNull CameraListener callback) {
        dispatcher.addListener(callback);
    }

    public void addStatusListener(PreviewView.StatusListener statusListener) {
        editView.addStatusListener(statusListener);
    }

    public void setOnTakeFinishListener(PreviewView.TakeFinishListener takeFinishListener) {
        editView.setOnTakeFinishListener(takeFinishListener);
    }

    public void setTemplate(PiTuTemplate.Template template) {
        editView.setDefaultTemplate(template);
        // A template with bTemplate set gets preview status 1, and any other template gets 0; the
        // title and both paths are then applied through setEditStatus.
        setEditStatus(template.bTemplate ? 1 : 0, template);

    }

    /**
     * Internal listener added by the constructor. It logs opening and closing, and turns each
     * captured picture into two decoded paths for the preview.
     */
    private CameraListener callback = new CameraListener() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            Log.d(TAG, "onPictureTaken " + data.length);
            // The flag is true only when the controller reports facing 1. The decoder receives it
            // together with the raw bytes and the preview's current type.
            boolean bFacingFront = getFacing() == 1;
            ImageDecoder.DecodeCallback callback = new ImageDecoder.DecodeCallback() {
                @Override
                public void onFailure(String msg) {
                    Toast.makeText(getContext(), "decode picture fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String left, String right) {
                    // On success the two decoded paths go straight to the preview. On failure only
                    // a short toast is shown.
                    editView.confirmPictures(left, right);
                }
            };
            int previewType = editView.getPreviewType();
            ImageDecoder.decode(getContext(), bFacingFront, data, previewType, callback);

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

    };


    public void setPreviewStrings(String left, String right) {
        // Same hand-off that a successful decode performs, for paths obtained elsewhere.
        editView.confirmPictures(left, right);
    }

    public boolean isPreviewing() {
        // Reports the preview's editing state, not whether the camera is streaming.
        return editView.isEditing();
    }

    public boolean isCameraOpened() {
        return implementation.isCameraOpened();
    }

    public void start() {
        implementation.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Orientation tracking is enabled against the display this view is shown on, only while it
        // is attached.
        orientationHelper.enable(CameraViewUtils.getDisplay(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        orientationHelper.disable();
        // Calls clearStatusListeners on the preview, so listeners added through addStatusListener
        // have to be added again if the view is reattached.
        editView.clearStatusListeners();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adjustViewBounds) {
            if (!isCameraOpened()) {
                // Until the controller reports the camera open, the view measures normally and
                // flags the dispatcher, which requests a new layout when the camera opens.
                dispatcher.markLayoutNeeded();
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // Measure the TextureView
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Width fixed, height free: height is the width times the ratio value, capped under
            // AT_MOST. For example, width 1000 with ratio value 1.5 gives 1500; an AT_MOST limit
            // of 1200 brings it down to 1200, while UNSPECIFIED keeps 1500.
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {

                AspectRatio ratio = getAspectRatio();
                assert ratio != null;
                float width = MeasureSpec.getSize(widthMeasureSpec);
                float height = width * ratio.getRatioValue();
                int newHeight = heightMode == MeasureSpec.AT_MOST ? Math.min((int) height,
                        MeasureSpec.getSize(heightMeasureSpec)) : (int) height;
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
            } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {

                // Mirror case: height fixed, width is the height times the ratio value, capped the
                // same way under AT_MOST.
                AspectRatio ratio = getAspectRatio();
                assert ratio != null;
                float height = MeasureSpec.getSize(heightMeasureSpec);
                float width = height * ratio.getRatioValue();
                int newWidth = widthMode == MeasureSpec.AT_MOST ? Math.min((int) width,
                        MeasureSpec.getSize(widthMeasureSpec)) : (int) width;
                super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else
            {

                // Reached when both specs are exact or both are free. The specs are ignored and
                // the ratio is fitted into the screen height and into the screen width minus
                // 160dp.
                int maxHeight = ScreenUtils.screenHeight;
                int maxWidth = ScreenUtils.screenWidth - ScreenUtils.dp2px(160.0f);
                AspectRatio ratio = getAspectRatio();
                // At display orientation 0 or 180 the ratio is inverted before fitting.
                if (orientationHelper.getLastKnownDisplayOrientation() % 180 == 0) {
                    ratio = ratio.inverse();
                }
                assert ratio != null;
                // If the height derived from the full width fits under maxHeight, the width fills
                // maxWidth; otherwise the height fills maxHeight. With maxWidth 600 and a ratio of
                // width 4, height 3, the height is 600*3/4 = 450; against maxHeight 1920 the size
                // is 600x450. The integer math multiplies before dividing, so results are
                // truncated.
                if (maxHeight > maxWidth * ratio.getHeight() / ratio.getWidth()) {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(maxWidth * ratio.getHeight() / ratio.getWidth(),
                                    MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(maxHeight * ratio.getWidth() / ratio.getHeight(),
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.facing = getFacing();
        state.aspectRatio = getAspectRatio();
        state.autoFocus = getAutoFocus();
        state.flash = getFlash();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state from another class goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Same order as the constructor: setFacing turns autofocus on, so the saved autofocus
        // value is restored after it.
        setFacing(ss.facing);
        setAspectRatio(ss.aspectRatio);
        setAutoFocus(ss.autoFocus);
        setFlash(ss.flash);
    }

    /**
     * @return {@code true} 如果视图会按宽高比调整大小
     */
    public boolean getAdjustViewBounds() {
        return adjustViewBounds;
    }

    /**
     * @param adjustViewBounds 是否按宽高比调整大小
     */
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only a real change triggers requestLayout, so onMeasure runs again in the new mode.
        if (this.adjustViewBounds != adjustViewBounds) {
            this.adjustViewBounds = adjustViewBounds;
            requestLayout();
        }
    }

    /**
     * 选择使用的相机，并开启自动对焦
     *
     * @param facing 相机朝向
     */
    public void setFacing(@Facing int facing) {
        // The facing goes to the controller first, then autofocus is forced on, overriding any
        // earlier setAutoFocus(false).
        implementation.setFacing(facing);
        setAutoFocus(true);
    }

    /**
     * @return 当前使用的相机朝向
     */
    @Facing
    public int getFacing() {
        //noinspection WrongConstant
        return implementation.getFacing();
    }

    /**
     * @return 支持的宽高比
     */
    public Set<AspectRatio> getSupportedAspectRatios() {
        return implementation.getSupportedAspectRatios();
    }

    /**
     * @param ratio 要设置的宽高比
     */
    public void setAspectRatio(@NonNull AspectRatio ratio) {
        implementation.setAspectRatio(ratio);
    }

    /**
     * @return 当前的宽高比，如果没有的话就返回空
     */
    @Nullable
    public AspectRatio getAspectRatio() {
        return implementation.getAspectRatio();
    }

    /**
     * @param autoFocus true自动对焦，false反之
     */
    public void setAutoFocus(boolean autoFocus) {
        implementation.setAutoFocus(autoFocus);
    }

    /**
     * @return 返回是否自动对焦
     */
    public boolean getAutoFocus() {
        return implementation.getAutoFocus();
    }

    /**
     * 设置闪光灯模式
     *
     * @param flash 闪光灯模式
     */
    public void setFlash(@Flash int flash) {
        implementation.setFlash(flash);
    }

    /**
     * @return 返回当前的闪光灯模式
     */
    @Flash
    public int getFlash() {
        //noinspection WrongConstant
        return implementation.getFlash();
    }

    public int getPreviewType() {
        return editView.getPreviewType();
    }

    private GridLineView gridLineView;

    public View getGridView() {
        return gridLineView;
    }

    public boolean toggleGridLines() {
        // INVISIBLE counts as hidden just like GONE, so it becomes VISIBLE, and VISIBLE becomes
        // GONE. The return value says whether the grid is visible now.
        boolean visible = gridLineView.getVisibility() == View.VISIBLE;
        gridLineView.setVisibility(visible ? GONE : VISIBLE);
        return gridLineView.getVisibility() == VISIBLE;
    }

    /**
     * 用于捕捉相关事件
     */
    public abstract static class CameraListener {

        /**
         * Called when camera is opened.
         *
         * @param cameraView The associated {@link CameraView}.
         */
        public void onCameraOpened(CameraView cameraView) {
        }

        /**
         * Called when camera is closed.
         *
         * @param cameraView The associated {@link CameraView}.
         */
        public void onCameraClosed(CameraView cameraView) {
        }

        /**
         * Called when a picture is taken.
         *
         * @param cameraView The associated {@link CameraView}.
         * @param data       picture data.
         */
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

    }

    public interface InterceptListener {
        boolean shouldIntercept();
    }

    private InterceptListener interceptListener;

    public void setInterceptListener(InterceptListener listener) {
        this.interceptListener = listener;
    }

    public boolean isIntercepted() {
        // Without a listener, nothing is intercepted.
        return interceptListener != null && interceptListener.shouldIntercept();
    }

    public boolean takePicture() {
        // When intercepted, resetStatus is not called and false is returned; otherwise the result
        // is whatever the preview's resetStatus returns.
        return !isIntercepted() && editView.resetStatus();
    }

    /**
     * Controller callback that relays each event to the listeners in the order they were added,
     * and applies preview transforms to the texture view.
     */
    private class ListenerDispatcher implements CameraController.Callback {

        /**
         * Listeners are only ever added; adding the same one twice makes it run twice for each
         * event.
         */
        private final ArrayList<CameraListener> listeners = new ArrayList<>();

        /**
         * Set by onMeasure while the camera is closed and consumed by the next onCameraOpened.
         */
        private boolean needsLayout;

        @Override
        public void onCameraOpened() {
            if (needsLayout) {
                // Cleared before requestLayout, so each open triggers at most one extra layout, in
                // which onMeasure now sees an open camera.
                needsLayout = false;
                requestLayout();
            }
            for (CameraListener listener : listeners) {
                listener.onCameraOpened(CameraView.this);
            }
        }

        @Override
        public void onCameraClosed() {
            for (CameraListener listener : listeners) {
                listener.onCameraClosed(CameraView.this);
            }
        }

        @Override
        public void onPictureTaken(byte[] data) {
            for (CameraListener callback : listeners) {
                callback.onPictureTaken(CameraView.this, data);
            }
        }

        public void addListener(CameraListener listener) {
            listeners.add(listener);
        }

        public void markLayoutNeeded() {
            needsLayout = true;
        }

        @Override
        public void applyTransform(Matrix transform) {
            textureView.setTransform(transform);
        }

    }

    /**
     * Parcel form of facing, aspect ratio, autofocus and flash.
     */
    @SuppressWarnings("WrongConstant")
    protected static class SavedState extends BaseSavedState {

        @Facing
        int facing;

        AspectRatio aspectRatio;

        boolean autoFocus;

        @Flash
        int flash;

        public SavedState(Parcel source, ClassLoader loader) {
            super(source);
            // Reads the values in exactly writeToParcel's order (int, parcelable, byte, int);
            // changing one side without the other breaks restoring.
            facing = source.readInt();
            aspectRatio = source.readParcelable(loader);
            // Autofocus is stored as a byte, and any nonzero value reads as true.
            autoFocus = source.readByte() != 0;
            flash = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(facing);
            out.writeParcelable(aspectRatio, 0);
            out.writeByte((byte) (autoFocus ? 1 : 0));
            out.writeInt(flash);
        }

        /**
         * ParcelableCompat supplies the class loader to the two-argument constructor, which needs
         * it to read the AspectRatio.
         */
        public static final Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        });

    }

}
