/*
 * A full-screen pager for browsing a list of ImageInfo photos and toggling each one's selected
 * flag, with a page counter, a numbered select badge and a confirm button on top and bottom bars.
 * The constructor converts every ImageInfo to a WMPhoto for the PhotoAdapter, registers with the
 * activity and wires listeners; showAtIndex then opens it, optionally zooming from a thumbnail's
 * screen rectangle. Selection lives in the ImageInfo objects themselves, so getSelectedCount
 * recounts them, and an optional ClickCheck decides whether each toggle is allowed. Dismissing
 * either hands the current index to a dismiss listener or releases the adapter and listeners
 * directly.
 */
package com.norvilia.loveyou.ui.popup;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.app.click.ClickCheck;
import com.norvilia.loveyou.ui.anim.ViewAnimationUtils;
import com.norvilia.loveyou.ui.anim.listener.ViewAnimationEndListener;
import com.norvilia.loveyou.ui.imageview.TextImageView;
import com.norvilia.loveyou.ui.imageview.TransformImageView;
import com.norvilia.loveyou.ui.popup.adapter.PhotoAdapter;
import com.norvilia.loveyou.ui.popup.listener.OnIndexListener;
import com.norvilia.loveyou.ui.popup.listener.OnPositionListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerPopup extends ActivityPopupWindow implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView photoNumText;
    private TextView confirmButton;
    private TextImageView selectButton;
    private View topBar;
    private View bottomBar;
    /**
     * Records whether the bars were last shown or hidden, so a tap on a photo can flip them.
     */
    private boolean barsVisible = false;
    private ConfirmListener confirmListener;
    private SelectListener selectListener;
    /**
     * The caller's list; toggling writes into its items, so the caller sees the selection without
     * a callback.
     */
    private List<ImageInfo> photos;
    private PhotoAdapter adapter;
    /**
     * Optional ordered list owned by the caller; a selected photo's badge shows its 1-based
     * position in it, and this class only reads it.
     */
    private List<ImageInfo> selectedImages;
    /**
     * When set, accepts() approves each toggle, and a positive getRequiredClicks adds a target to
     * the confirm label.
     */
    private ClickCheck selectionLimiter;
    /**
     * When set, dismiss only reports the current index and leaves closing the window to the
     * listener.
     */
    private OnIndexListener dismissListener;
    private OnPositionListener pageListener;

    public interface ConfirmListener{
        void onConfirm();
    }

    public interface SelectListener{
        void onSelect(ImageInfo imageInfo);
    }

    public PhotoPickerPopup(BaseActivity activity,@NonNull List<ImageInfo> photos) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_native_photo_picker, null));
        viewPager = (ViewPager)getContentView().findViewById(R.id.viewpager);
        photoNumText = (TextView)getContentView().findViewById(R.id.photo_num);
        confirmButton = (TextView)getContentView().findViewById(R.id.photo_button);
        selectButton = (TextImageView)getContentView().findViewById(R.id.select);
        topBar = getContentView().findViewById(R.id.top_bar);
        bottomBar = getContentView().findViewById(R.id.bottom_bar);
        this.photos = photos;
        List<WMPhoto> wmPhotos = new ArrayList<>();
        // Built in the same order and size as photos, so one pager position indexes both lists.
        for(int index = 0;index<photos.size();index++){
            wmPhotos.add(photos.get(index).toWMPhoto());
        }
        adapter = new PhotoAdapter(activity,wmPhotos);
        viewPager.setAdapter(adapter);
        // Registration has to come before showing, since showCentered does nothing without an
        // attached activity.
        attachActivity(activity);
        bindListeners();
    }

    /**
     * Jumps to index without a paging animation, refreshes the counter, badge and confirm label,
     * then shows the window centered. With animation the backdrop fades from transparent to black
     * over 500 ms and the bars appear once it ends; without it the whole content fades in and the
     * bars show at once. index must lie within photos.
     */
    private void showPage(int index,boolean animation){
        viewPager.setCurrentItem(index,false);
        photoNumText.setText((index + 1) + "/" + photos.size());
        selectButton.setSelected(photos.get(index).selected);
        if(pageListener!=null){
            pageListener.onPosition(index);
        }
        if (selectedImages != null && photos.get(index).selected) {
            // The badge is the 1-based position in selectedImages; a photo missing from that list
            // gets indexOf -1 and so reads 0.
            selectButton.setText(String.valueOf(selectedImages.indexOf(photos.get(index)) + 1));
        }else{
            selectButton.setText(null);
        }
        photoNumText.setText((index + 1) + "/" + photos.size());
        // E.g. 2 selected with a required 9 reads 完成(2/9); with no limiter or a requirement of 0
        // or less it reads 完成(2).
        if(selectionLimiter!=null && selectionLimiter.getRequiredClicks()>0){
            confirmButton.setText("完成(" + getSelectedCount()+"/" + selectionLimiter.getRequiredClicks() + ")");
        }else {
            confirmButton.setText("完成(" + getSelectedCount() + ")");
        }
        showCentered();
        if(animation) {
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ff = (float) animation.getAnimatedValue();
                    // A fraction of 0.5 gives alpha 127, a half-opaque black.
                    int alpha = (int)(ff * 255);
                    viewPager.setBackgroundColor(Color.argb(alpha,0,0,0));
                }
            });
            va.start();
            // Delayed to match the 500 ms fade; the Handler posts to the looper of the thread that
            // creates it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBars();
                }
            }, 500);
        }else{
            ObjectAnimator va = ObjectAnimator.ofFloat(getContentView(), "alpha", 0f, 1f);
            va.setDuration(500);
            va.start();
            showBars();
        }

    }



    private void bindListeners() {
        getContentView().findViewById(R.id.photo_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        adapter.setOnPhotoActionListener(new PhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(int position, View view) {
                // A tap on any photo flips both bars.
                if(barsVisible){
                    hideBars();
                }else{
                    showBars();
                }
            }

            @Override
            public void onPhotoLongClick(int position, View view) {}
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) { }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            public void onPageSelected(int position) {
                // Positions past the end of photos are ignored; the confirm label is not touched
                // because paging does not change the selection.
                if (position<photos.size()){
                    photoNumText.setText((position + 1) + "/" + photos.size());
                    selectButton.setSelected(photos.get(position).selected);
                    if(pageListener!=null){
                        pageListener.onPosition(position);
                    }
                    if (selectedImages!=null && photos.get(position).selected) {
                        selectButton.setText(String.valueOf(selectedImages.indexOf(photos.get(position)) + 1));
                    }else{
                        selectButton.setText(null);
                    }
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int delta;
                // The delta is -1 when the current photo is already selected and +1 otherwise; the
                // limiter sees the count before the change together with this delta.
                if(photos.get(viewPager.getCurrentItem()).selected){
                    delta = -1;
                }else{
                    delta = 1;
                }
                int selected_num = getSelectedCount();
                if(selectionLimiter==null || selectionLimiter.accepts(selected_num, delta)){
                    ImageInfo imageInfo = photos.get(viewPager.getCurrentItem());
                    imageInfo.selected = !imageInfo.selected;
                    selectButton.setSelected(imageInfo.selected);
                    if(imageInfo.selected){
                        // Adjusted locally instead of recounting, since only this photo's flag
                        // changed.
                        selected_num ++ ;
                    }else{
                        selected_num -- ;
                    }
                    if(selectionLimiter!=null && selectionLimiter.getRequiredClicks()>0){
                        confirmButton.setText("完成(" + selected_num+"/" + selectionLimiter.getRequiredClicks() + ")");
                    }else {
                        confirmButton.setText("完成(" + selected_num + ")");
                    }
                    // onSelect runs before the badge is read, so a listener that adds the photo to
                    // selectedImages gets its number shown right away.
                    if(selectListener!=null){
                        selectListener.onSelect(imageInfo);
                    }
                    if (selectedImages!=null && imageInfo.selected) {
                        selectButton.setText(String.valueOf(selectedImages.indexOf(imageInfo) + 1));
                    }else{
                        selectButton.setText(null);
                    }
                }
            }
        });

    }

    private void showBars() {
        // 显示bar 并用动画
        ViewAnimationUtils.showWithAnimation(topBar, R.anim.translate_down_show);
        ViewAnimationUtils.showWithAnimation(bottomBar, R.anim.translate_up_show);
        barsVisible = true;
        // Also reports to the activity through onFlagChanged(false); hideBars passes true.
        getActivity().onFlagChanged(false);
    }

    private void hideBars() {
        // 隐藏bar 伴有动画效果
        ViewAnimationUtils.showWithAnimationListener(topBar, R.anim.translate_up_hide,new ViewAnimationEndListener(topBar));
        ViewAnimationUtils.showWithAnimationListener(bottomBar, R.anim.translate_down_hide,new ViewAnimationEndListener(bottomBar));
        barsVisible = false;
        getActivity().onFlagChanged(true);
    }

    /**
     * With a null rootview the content simply fades in. Otherwise the view's screen rectangle is
     * handed to the adapter as the starting point of a zoom for that page, e.g. a 200x200
     * thumbnail at (40, 600) gives x=40, y=600, width=200, height=200.
     */
    public void showAtIndex(int index,View rootview){
        if(rootview==null){
            showPage(index,false);
            return;
        }
        TransformImageView.TransForm transForm = new TransformImageView.TransForm();
        int[] xy = new int[2];
        rootview.getLocationOnScreen(xy);
        transForm.x = xy[0];
        transForm.y = xy[1];
        transForm.width = rootview.getWidth();
        transForm.height = rootview.getHeight();
        adapter.setPendingTransform(index,transForm);
        showPage(index,true);
    }

    /**
     * 从指定view缩放至指定位置关闭
     * 关闭时调用不进入dismissListener回调
     */
    public void dismissToView(View rootview){
        // Without a target view it releases at once, with no animation.
        if(rootview==null){
            release();
            return;
        }
        TransformImageView.TransForm transForm = new TransformImageView.TransForm();
        int[] xy = new int[2];
        rootview.getLocationOnScreen(xy);
        transForm.x = xy[0];
        transForm.y = xy[1];
        transForm.width = rootview.getWidth();
        transForm.height = rootview.getHeight();

        // The bars and the black backdrop are cleared first, so only the image is seen shrinking
        // into rootview's rectangle; release waits until the adapter reports the transform has
        // ended.
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        viewPager.setBackgroundColor(Color.argb(0,0,0,0));

        adapter.applyTransform(viewPager.getCurrentItem(), transForm, new TransformImageView.TransformEndListener() {
            @Override
            public void onTransformEnd(int index) {
                release();
            }
        });
    }

    public void setSelectionLimiter(ClickCheck selectionLimiter) {
        this.selectionLimiter = selectionLimiter;
    }

    public void setPageListener(OnPositionListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setDismissListener(OnIndexListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Providing the list also switches the select button to the numbered-badge drawable.
     */
    public void setSelectedImages(List<ImageInfo> selectedImages) {
        this.selectedImages = selectedImages;
        selectButton.setImageResource(R.drawable.selector_num_photo_view);
    }

    /**
     * Scans every photo on each call, so the cost grows with the list size.
     */
    public int getSelectedCount(){
        int result = 0;
        for(int index=0;index<photos.size();index++){
            if(photos.get(index).selected){
                result ++ ;
            }
        }
        return result;
    }

    public void release(){
        // Goes through ActivityPopupWindow.dismiss, which unregisters from the activity unless it
        // is finishing; afterwards the adapter and all listeners are null.
        super.dismiss();
        adapter.release();
        adapter = null;
        selectListener = null;
        confirmListener = null;
        selectionLimiter = null;
        dismissListener = null;
        pageListener = null;
    }

    @Override
    public void dismiss() {
        if(dismissListener!=null){
            dismissListener.onIndex(viewPager.getCurrentItem());
        }else{
            release();
        }
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photo_back:
                dismiss();
                break;
            // Confirm goes to the confirm listener when one is set, and otherwise behaves like
            // back.
            case R.id.photo_button:
                if(confirmListener!=null){
                    confirmListener.onConfirm();
                }else{
                    dismiss();
                }
                break;
            default:break;
        }
    }
}
