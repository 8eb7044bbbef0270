/*
 * Shows either one full-width area or left and right halves, switching between states 0 to 8 held
 * in previewStatus, which decide the visible layouts, take icons, guides, title and dashed
 * divider, and the bound click handlers. After construction, every change goes through
 * setStatusWithPaths into applyStatus, which first tells the StatusListeners and then rebuilds the
 * views. Taps move through StatusClickListener (choose an area) and revertStatus. Callers use
 * confirmPictures to go forward and resetStatus to go back. Image paths live in leftImagePath and
 * rightImagePath and are replaced by what ImageDecoder reports. They reach the TakeFinishListener
 * once the images of states 6 to 8 load.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig2;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.module.app.listener.SimpleClickListener;
import com.norvilia.loveyou.module.im.util.PiTuTemplate;
import com.norvilia.loveyou.module.pinTuCamera.decode.ImageDecoder;
import com.norvilia.loveyou.module.pinTuCamera.decode.ImageDecoder.ImageLoadListener;
import com.norvilia.loveyou.ui.imageview.UrlImageView;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviewView extends FrameLayout {

    VerticalDashView dashView;

    FrameLayout previewFullLayout;

    LinearLayout fullBackgroundLayout;
    UrlImageView fullLeftBackground;
    UrlImageView fullRightBackground;
    WMImageView takeFullPicIcon;

    FrameLayout previewHalfLayout;

    FrameLayout takePictureLeft;
    PinTuImageView leftBackground;
    WMImageView takeLeftPicIcon;

    FrameLayout takePictureRight;
    PinTuImageView rightBackground;
    WMImageView takeRightPicIcon;

    /**
     * Shown only when AppConfig2.shouldShowPinTuGuide() is true: fullGuide in state 6, leftGuide
     * in 7, rightGuide in 8.
     */
    PinTuGuideView fullGuide;
    PinTuGuideView leftGuide;
    PinTuGuideView rightGuide;

    TextView titleView;

    String titleText;
    /**
     * Current paths, passed back into applyStatus by setStatus and overwritten with the decoder's
     * reported path after each successful load.
     */
    String leftImagePath;
    String rightImagePath;

    /**
     * Current state, 0 to 8; isPreviewing, isEditing, getPreviewType, revertStatus, resetStatus
     * and confirmPictures branch on it.
     */
    @PreviewStatus
    private int previewStatus;
    private PiTuTemplate.Template defaultTemplate;
    /**
     * Created in init and notified in insertion order before each view update.
     */
    List<StatusListener> statusListeners;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Loads path into backgroundView and, on success, stores the decoder's reported path as the
     * left path for type 1 or the right path for type 2; other types only load. A failed load
     * leaves both paths as they were.
     */
    private void loadPreviewImage(int type, ImageView backgroundView, String path){
        ImageDecoder.loadImage(
                getContext(),
                type,
                backgroundView,
                path,
                new ImageLoadListener() {
                    @Override
                    public void onImageLoaded(int i, String imagePath, View view, Bitmap bitmap) {
                        if(type == 1){
                            leftImagePath = imagePath;
                        }else if(type == 2){
                            rightImagePath = imagePath;
                        }
                    }

                    @Override
                    public void onImageLoadFailed(String s, View view, Bitmap bitmap) {

                    }
                });
    }

    private void init(Context context, AttributeSet attrs) {
        init(context, attrs, 0);
    }

    /**
     * The listener list must exist, and every view be found, before updateStatus runs, because
     * applyStatus uses both.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        statusListeners = new ArrayList<>();
        previewStatus = 0;
        inflate(context, R.layout.preview_view, this);
        dashView = (VerticalDashView) findViewById(R.id.vertical_dash);
        previewFullLayout = (FrameLayout) findViewById(R.id.preview_full_layout);

        fullBackgroundLayout = (LinearLayout) findViewById(R.id.full_background_layout);
        fullLeftBackground = (UrlImageView) findViewById(R.id.full_left_background);
        fullRightBackground = (UrlImageView) findViewById(R.id.full_right_background);
        takeFullPicIcon = (WMImageView) findViewById(R.id.take_full_pic_icon);

        previewHalfLayout = (FrameLayout) findViewById(R.id.preview_half_layout);

        takePictureLeft = (FrameLayout) findViewById(R.id.take_picture_left);
        leftBackground = (PinTuImageView) findViewById(R.id.left_background);
        takeLeftPicIcon = (WMImageView) findViewById(R.id.take_left_pic_icon);

        takePictureRight = (FrameLayout) findViewById(R.id.take_picture_right);
        rightBackground = (PinTuImageView) findViewById(R.id.right_background);
        takeRightPicIcon = (WMImageView) findViewById(R.id.take_right_pic_icon);

        fullGuide = (PinTuGuideView) findViewById(R.id.full_guide);
        leftGuide = (PinTuGuideView) findViewById(R.id.left_guide);
        rightGuide = (PinTuGuideView) findViewById(R.id.right_guide);

        titleView = (TextView) findViewById(R.id.title);

        // Applies state 0 directly, so the paths stay null and the still empty listener list gets
        // no call.
        updateStatus(previewStatus);
        bindClickListeners();
    }

    private void updateStatus(@PreviewStatus int status){
        applyStatus(status, null, null, null);
    }

    /**
     * Rebuilds the views for status; it never writes previewStatus, so callers set that first.
     * Each case sets only the views it names and leaves the rest as the previous state left them,
     * so what shows depends on the path taken. Values outside 0 to 8 reach the listeners but
     * change no view.
     */
    private void applyStatus(@PreviewStatus int status, String title, String  leftPath, String rightPath){
        Log.i("test", "updatePreviewStatus: " + status);
        if(null != statusListeners && !statusListeners.isEmpty()){
            for (StatusListener listener : statusListeners) {
                listener.onStatusChanged(status);
            }
        }
        switch (status){

            // State 0 shows the full area with its take icon and hides the side-by-side images and
            // the full guide. The half backgrounds are rebound to targets 1 and 2 for the next
            // half-layout state.
            case 0:
                previewFullLayout.setVisibility(VISIBLE);
                previewHalfLayout.setVisibility(GONE);
                takeFullPicIcon.setVisibility(VISIBLE);
                fullBackgroundLayout.setVisibility(GONE);

                leftBackground.setOnClickListener(new StatusClickListener(1));
                rightBackground.setOnClickListener(new StatusClickListener(2));
                fullGuide.setVisibility(GONE);
                break;

            // State 1 shows both halves ready to take, with icons, title and divider, calls
            // setEnable(true) on both backgrounds and hides the side guides. The text changes only
            // for a non-empty title, so setStatus, which passes null, keeps the text already
            // shown.
            case 1:
                previewFullLayout.setVisibility(GONE);
                previewHalfLayout.setVisibility(VISIBLE);
                takePictureLeft.setVisibility(VISIBLE);
                takePictureRight.setVisibility(VISIBLE);

                loadPreviewImage(1, leftBackground, leftPath);
                loadPreviewImage(2, rightBackground, rightPath);

                takeLeftPicIcon.setVisibility(VISIBLE);
                takeRightPicIcon.setVisibility(VISIBLE);

                if(!StringUtils.isEmpty(title)){
                    titleView.setText(title);
                }

                leftGuide.setVisibility(GONE);
                rightGuide.setVisibility(GONE);

                leftBackground.setEnable(true);
                rightBackground.setEnable(true);

                leftBackground.setOnClickListener(new StatusClickListener(1));
                rightBackground.setOnClickListener(new StatusClickListener(2));
                titleView.setVisibility(VISIBLE);
                dashView.setVisibility(VISIBLE);
                break;

            // State 2 is state 1 with the title hidden, its text untouched, and the side guides
            // left as they were.
            case 2:
                previewFullLayout.setVisibility(GONE);
                previewHalfLayout.setVisibility(VISIBLE);
                takePictureLeft.setVisibility(VISIBLE);
                takePictureRight.setVisibility(VISIBLE);
                loadPreviewImage(1, leftBackground, leftPath);
                loadPreviewImage(2, rightBackground, rightPath);
                takeLeftPicIcon.setVisibility(VISIBLE);
                takeRightPicIcon.setVisibility(VISIBLE);

                leftBackground.setEnable(true);
                rightBackground.setEnable(true);

                leftBackground.setOnClickListener(new StatusClickListener(1));
                rightBackground.setOnClickListener(new StatusClickListener(2));

                titleView.setVisibility(GONE);
                dashView.setVisibility(VISIBLE);
                break;

            // State 3, after a tap on the full area: both take areas go invisible but keep their
            // space, and nothing is loaded.
            case 3:
                previewFullLayout.setVisibility(GONE);
                previewHalfLayout.setVisibility(VISIBLE);
                takePictureLeft.setVisibility(INVISIBLE);
                takePictureRight.setVisibility(INVISIBLE);
                titleView.setVisibility(GONE);
                break;
            // State 4, after a tap on the left half: the left take area is invisible, and the
            // right shows its image after setEnable(false), with no click handler and no icons.
            case 4:
                previewFullLayout.setVisibility(GONE);
                previewHalfLayout.setVisibility(VISIBLE);
                takePictureLeft.setVisibility(INVISIBLE);
                takePictureRight.setVisibility(VISIBLE);
                loadPreviewImage(2, rightBackground, rightPath);
                rightBackground.setEnable(false);
                leftBackground.setOnClickListener(new StatusClickListener(1));
                rightBackground.setOnClickListener(null);
                takeLeftPicIcon.setVisibility(GONE);
                takeRightPicIcon.setVisibility(GONE);
                titleView.setVisibility(GONE);
                dashView.setVisibility(VISIBLE);
                break;

            // State 5 is state 4 with the sides swapped.
            case 5:
                previewFullLayout.setVisibility(GONE);
                previewHalfLayout.setVisibility(VISIBLE);
                takePictureLeft.setVisibility(VISIBLE);
                takePictureRight.setVisibility(INVISIBLE);
                loadPreviewImage(1, leftBackground, leftPath);
                leftBackground.setEnable(false);
                leftBackground.setOnClickListener(null);
                rightBackground.setOnClickListener(new StatusClickListener(2));
                takeLeftPicIcon.setVisibility(GONE);
                takeRightPicIcon.setVisibility(GONE);
                titleView.setVisibility(GONE);
                dashView.setVisibility(VISIBLE);
                break;

            case 6:
                previewFullLayout.setVisibility(VISIBLE);
                previewHalfLayout.setVisibility(GONE);
                fullGuide.setVisibility(AppConfig2.shouldShowPinTuGuide() ? VISIBLE : GONE );

                // Cleared so the finish check in the callbacks below passes only once both loads
                // here have stored a path; leftPath and rightPath were already passed in. Example:
                // if the left load reports first, rightImagePath is still empty and nothing fires.
                // The right report then makes both non-empty and, when a listener is set, calls
                // onTakeFinish(0, left, right).
                leftImagePath = "";
                rightImagePath = "";

                ImageDecoder.loadImage(
                        getContext(),
                        1,
                        fullLeftBackground,
                        leftPath,
                        new ImageLoadListener() {
                            @Override
                            public void onImageLoaded(int i, String path, View view, Bitmap bitmap) {
                                leftImagePath= path;
                                if(null != takeFinishListener){
                                    if(!StringUtils.isEmpty(leftImagePath) && !StringUtils.isEmpty(rightImagePath)){
                                        takeFinishListener.onTakeFinish(0, leftImagePath, rightImagePath);
                                    }
                                }
                            }

                            @Override
                            public void onImageLoadFailed(String s, View view, Bitmap bitmap) {

                            }
                        });


                ImageDecoder.loadImage(
                        getContext(),
                        2,
                        fullRightBackground,
                        rightPath,
                        new ImageLoadListener() {
                            @Override
                            public void onImageLoaded(int i, String path, View view, Bitmap bitmap) {
                                rightImagePath= path;
                                if(null != takeFinishListener){
                                    if(!StringUtils.isEmpty(leftImagePath) && !StringUtils.isEmpty(rightImagePath)){
                                        takeFinishListener.onTakeFinish(0, leftImagePath, rightImagePath);
                                    }
                                }
                            }

                            @Override
                            public void onImageLoadFailed(String s, View view, Bitmap bitmap) {

                            }
                        });

                fullBackgroundLayout.setVisibility(VISIBLE);
                // A tap on the images returns to state 3 through revertStatus.
                fullBackgroundLayout.setOnClickListener(new SimpleClickListener() {
                    @Override
                    public void onClicked() {
                        revertStatus();
                    }
                });
                takeFullPicIcon.setVisibility(GONE);
                break;

            // State 7 shows the confirmed left image with its guide and hides icons, title and
            // divider. It calls setEnable(false) and sets shader alpha 0 on both backgrounds. The
            // right half stays visible but loads nothing, keeping whatever it already holds.
            case 7:
                previewFullLayout.setVisibility(GONE);
                previewHalfLayout.setVisibility(VISIBLE);
                takePictureLeft.setVisibility(VISIBLE);
                takePictureRight.setVisibility(VISIBLE);
                leftGuide.setVisibility(AppConfig2.shouldShowPinTuGuide() ? VISIBLE : GONE );
                ImageDecoder.loadImage(
                        getContext(),
                        1,
                        leftBackground,
                        leftPath,
                        new ImageLoadListener() {
                            @Override
                            public void onImageLoaded(int i, String path, View view, Bitmap bitmap) {
                                leftImagePath = path;
                                // Only once the image has loaded does a left tap revert to state
                                // 4; before that the previous state's handler stays bound. The
                                // finish listener gets type 1 with whatever right path is stored.
                                leftBackground.setOnClickListener(new SimpleClickListener() {
                                    @Override
                                    public void onClicked() {
                                        revertStatus();
                                    }
                                });
                                if(null != takeFinishListener){
                                    takeFinishListener.onTakeFinish(1, leftImagePath, rightImagePath);
                                }
                            }

                            @Override
                            public void onImageLoadFailed(String s, View view, Bitmap bitmap) {

                            }
                        });

                takeLeftPicIcon.setVisibility(GONE);
                takeRightPicIcon.setVisibility(GONE);
                titleView.setVisibility(GONE);
                dashView.setVisibility(GONE);
                leftBackground.setEnable(false);
                rightBackground.setEnable(false);
                leftBackground.setShaderAlpha(0);
                rightBackground.setShaderAlpha(0);
                break;

            // State 8 mirrors state 7 for the right half: after the right load, a right tap
            // reverts to state 5 and the finish listener gets type 2.
            case 8:
                previewFullLayout.setVisibility(GONE);
                previewHalfLayout.setVisibility(VISIBLE);
                takePictureLeft.setVisibility(VISIBLE);
                takePictureRight.setVisibility(VISIBLE);
                rightGuide.setVisibility(AppConfig2.shouldShowPinTuGuide() ? VISIBLE : GONE );

                ImageDecoder.loadImage(
                        getContext(),
                        2,
                        rightBackground,
                        rightPath,
                        new ImageLoadListener() {
                            @Override
                            public void onImageLoaded(int i, String path, View view, Bitmap bitmap) {
                                rightImagePath = path;
                                rightBackground.setOnClickListener(new SimpleClickListener() {
                                    @Override
                                    public void onClicked() {
                                        revertStatus();
                                    }
                                });
                                if(null != takeFinishListener){
                                    takeFinishListener.onTakeFinish(2, leftImagePath, rightImagePath);
                                }
                            }

                            @Override
                            public void onImageLoadFailed(String s, View view, Bitmap bitmap) {

                            }
                        });

                takeLeftPicIcon.setVisibility(GONE);
                takeRightPicIcon.setVisibility(GONE);
                titleView.setVisibility(GONE);
                dashView.setVisibility(GONE);
                leftBackground.setEnable(false);
                rightBackground.setEnable(false);
                leftBackground.setShaderAlpha(0);
                rightBackground.setShaderAlpha(0);
                break;

            default:
                break;
        }
    }

    /**
     * Maps a tapped area to its chosen state: target 0 (full) to 3, 1 (left) to 4, any other value
     * to 5. Example: the right background is built with target 2, so a tap calls setStatus(5).
     */
    class StatusClickListener implements View.OnClickListener {

        private int clickTarget = 0;

        public StatusClickListener(int target){
            clickTarget = target;
        }

        @Override
        public void onClick(View view) {
            if(clickTarget == 0){
                setStatus(3);
            }else if(clickTarget == 1){
                setStatus(4);
            }else{
                setStatus(5);
            }
        }
    }

    /**
     * Only here does the full area get its click handler, since applyStatus never rebinds
     * previewFullLayout.
     */
    private void bindClickListeners(){
        previewFullLayout.setOnClickListener(new StatusClickListener(0));
        leftBackground.setOnClickListener(new StatusClickListener(1));
        rightBackground.setOnClickListener(new StatusClickListener(2));
    }

    /**
     * Steps a confirmed state back to its chosen state (6 to 3, 7 to 4, 8 to 5) with the stored
     * paths; other states do nothing.
     */
    private void revertStatus(){
        if(previewStatus == 6){
            setStatus(3);
        }else  if(previewStatus == 7){
            setStatus(4);
        }else  if(previewStatus == 8){
            setStatus(5);
        }
    }

    public void clearStatusListeners(){
        statusListeners.clear();
    }

    /**
     * Keeps the stored paths and passes a null title.
     */
    public void setStatus(@PreviewStatus int status){
         setStatusWithPaths(status, null, leftImagePath, rightImagePath);
    }

    /**
     * previewStatus is written before isPreviewing reads it, so the check uses the new state.
     * Example: setStatusWithPaths(1, t, a, b) with a template set stores and loads the template's
     * left and right instead of a and b; with state 4 it stores a and b.
     */
    public void setStatusWithPaths(@PreviewStatus int status, String title, String leftPath, String rightPath){
        previewStatus = status;
        titleText = title;

        if(isPreviewing() && null != defaultTemplate){
            leftImagePath = defaultTemplate.left;
            rightImagePath = defaultTemplate.right;
        }else{
            leftImagePath = leftPath;
            rightImagePath = rightPath;
        }
        applyStatus(status, titleText, leftImagePath, rightImagePath);
    }

    /**
     * A listener added twice is called twice per change.
     */
    public void addStatusListener(StatusListener listener){
        statusListeners.add(listener);
    }

    /**
     * Empty paths keep the stored ones, so one side can be confirmed alone. Chosen states move to
     * confirmed ones (3 to 6, 4 to 7, 5 to 8); any other state is reapplied with the merged paths.
     */
    public void confirmPictures(String leftPath, String rightPath){
        if(!StringUtils.isEmpty(leftPath)){
            leftImagePath = leftPath;
        }
        if(!StringUtils.isEmpty(rightPath)){
            rightImagePath = rightPath;
        }
        if(previewStatus == 3){
            previewStatus = 6;
        }else  if(previewStatus == 4){
            previewStatus = 7;
        }else  if(previewStatus == 5){
            previewStatus = 8;
        }
        setStatus(previewStatus);
    }

    public boolean isPreviewing(){
        return previewStatus <= 2;
    }

    public boolean isEditing(){
        return previewStatus >= 6 && previewStatus <= 8;
    }

    /**
     * Moves back one level and returns true: states 3 and 6 go to 0, states 4, 5, 7 and 8 go to 1.
     * In any other state it changes nothing and returns false.
     */
    public boolean resetStatus(){
        boolean hasBackPress = true;
        if(previewStatus == 6 || previewStatus == 3){
            setStatus(0);
        }else  if(previewStatus == 7
                || previewStatus == 8
                || previewStatus == 4
                || previewStatus == 5
        ){
            setStatus(1);
        }else{
            hasBackPress = false;
        }
        return hasBackPress;
    }

    /**
     * Uses the side codes of loadPreviewImage and onTakeFinish: 1 for left (states 4, 7), 2 for
     * right (5, 8), 0 for all others, including the full-area states 3 and 6.
     */
    public int getPreviewType(){
        int type = 0;
        switch (previewStatus){
            case 4:
            case 7:
                type = 1;
                break;
            case 5:
            case 8:
                type = 2;
                break;
        }
        return type;
    };

    /**
     * Takes effect at the next setStatusWithPaths call into states 0 to 2; nothing is reloaded
     * now.
     */
    public void setDefaultTemplate(PiTuTemplate.Template template){
        this.defaultTemplate = template;
    }

    public void setOnTakeFinishListener(TakeFinishListener listener){
        takeFinishListener = listener;
    }

    /**
     * Called on every applyStatus call, even when the state does not change.
     */
    public interface StatusListener{

        void onStatusChanged(@PreviewStatus int status);

    }

    /**
     * type is 0 after both full-area loads in state 6, 1 after the left load in state 7 and 2
     * after the right load in state 8.
     */
    public interface TakeFinishListener{

        void onTakeFinish(int type, String leftPath, String rightPath);

    }

    TakeFinishListener takeFinishListener;

    /**
     * Marks ints that hold a state from 0 to 8; having no members, it neither lists nor limits the
     * values.
     */
    public @interface PreviewStatus{
    }

}
