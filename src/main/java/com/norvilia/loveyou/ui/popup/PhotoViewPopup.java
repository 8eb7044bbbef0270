/*
 * A full-screen pager that shows a list of WMPhoto images, opening with a zoom from a thumbnail
 * and a fading black backdrop. A tap on a photo dismisses, and a long press offers a save item
 * that writes that page's bitmap to the photos directory and asks the media scanner to index the
 * file. A page indicator is shown only when there is more than one photo and is refreshed once
 * scrolling settles. Dismissing passes the current index to a dismiss listener if one is set, and
 * otherwise releases the popup.
 */
package com.norvilia.loveyou.ui.popup;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.ui.dialog.ListDialog;
import com.norvilia.loveyou.ui.imageview.TransformImageView;
import com.norvilia.loveyou.ui.popup.adapter.PhotoAdapter;
import com.norvilia.loveyou.ui.popup.listener.OnIndexListener;
import com.norvilia.loveyou.ui.popup.listener.OnPositionListener;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class PhotoViewPopup extends ActivityPopupWindow {
    private ViewPager viewPager;
    private TextView indexText;
    private List<WMPhoto> photos;
    private PhotoAdapter adapter;
    private OnPositionListener pageListener;
    private OnIndexListener dismissListener;

    public PhotoViewPopup(BaseActivity activity,List<WMPhoto> photos) {
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_photo_view, null));
        // Attaching comes before setup because the adapter is built with getActivity().
        attachActivity(activity);
        setup(photos);
    }

    private void setup(List<WMPhoto> photos){
        viewPager = (ViewPager)getContentView().findViewById(R.id.viewpager);
        indexText = (TextView)getContentView().findViewById(R.id.pager_index);
        this.photos = photos;
        // The same list backs the adapter and getPhotoCount.
        adapter = new PhotoAdapter(getActivity(),this.photos);
        viewPager.setAdapter(adapter);
        bindListeners();
    }

    private void bindListeners(){
        adapter.setOnPhotoActionListener(new PhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(int position, View view) {
                dismiss();
            }

            @Override
            public void onPhotoLongClick(final int position, View view) {
                // A dialog with a single save item; the item closes the dialog after trying to
                // save, whether or not the save worked.
                final ListDialog dialog = new ListDialog(getActivity());
                dialog.addItem("保存到手机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileCacheManager fileCacheManager = FileCacheManager.getInstance(getActivity());
                        // The file name is IMG_ followed by the current time in milliseconds; an
                        // empty or null path means saving failed.
                        String path =  fileCacheManager.saveBitmapToDir(fileCacheManager.getPhotosDir(), "IMG_" + System.currentTimeMillis(), adapter.getBitmap(position));
                        if (StringUtils.isEmptyOrNull(path)) {
                            ToastUtils.showToast("保存失败");
                        } else {
                            ToastUtils.showToast("图片保存到" + path);
                            // The scan broadcast lets other apps see the new file.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(path)));
                            getActivity().sendBroadcast(intent);
                        }
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Updated by both the scroll and the select callbacks, so it holds the page in view
            // when scrolling stops.
            private int currentPosition = 0;
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle state, so the indicator changes only after paging settles,
                // e.g. settling on the third of five photos shows 3/5.
                if (state==0) {
                    indexText.setText((currentPosition + 1) + "/" + getPhotoCount());
                    indexText.setVisibility(getPhotoCount() > 1 ? View.VISIBLE : View.GONE);
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
            }

            public void onPageSelected(int position) {
                currentPosition = position;
                if(pageListener!=null){
                    pageListener.onPosition(position);
                }
            }
        });
    }

    /**
     * rootview is required here. The rectangle excludes padding: a 220x220 view at (30, 500) with
     * padding 10 on every side gives x=40, y=510, width=200, height=200.
     */
    public void showAtIndex(int index,View rootview){
        TransformImageView.TransForm transForm = new TransformImageView.TransForm();
        int[] xy = new int[2];
        rootview.getLocationOnScreen(xy);
        transForm.x = xy[0] + rootview.getPaddingLeft();
        transForm.y = xy[1] + rootview.getPaddingTop();
        transForm.width = rootview.getWidth() - rootview.getPaddingLeft() - rootview.getPaddingRight();
        transForm.height = rootview.getHeight() - rootview.getPaddingTop() - rootview.getPaddingBottom();
        adapter.setPendingTransform(index,transForm);
        showPage(index);
    }

    /**
     * 从指定view缩放至指定位置关闭
     * 关闭时调用不进入dismissListener回调
     */
    public void dismissToView(View rootview){
        // A null target releases immediately.
        if(rootview==null){
            release();
            return;
        }
        TransformImageView.TransForm transForm = new TransformImageView.TransForm();
        int[] xy = new int[2];
        rootview.getLocationOnScreen(xy);
        transForm.x = xy[0] + rootview.getPaddingLeft();
        transForm.y = xy[1] + rootview.getPaddingTop();
        transForm.width = rootview.getWidth() - rootview.getPaddingLeft() - rootview.getPaddingRight();
        transForm.height = rootview.getHeight() - rootview.getPaddingTop() - rootview.getPaddingBottom();
        // The backdrop is cleared so only the image is seen shrinking into the padded-in
        // rectangle; release waits for the adapter's transform to end.
        viewPager.setBackgroundColor(Color.argb(0,0,0,0));
        adapter.applyTransform(viewPager.getCurrentItem(), transForm, new TransformImageView.TransformEndListener() {
            @Override
            public void onTransformEnd(int index) {
                release();
            }
        });
    }


    public void setPageListener(OnPositionListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setDismissListener(OnIndexListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Shows the window at the chosen page, then fades the backdrop from transparent to black over
     * 500 ms; the indicator is hidden for a single photo. It also calls onFlagChanged(false) on
     * the activity.
     */
    public void showPage(int index) {
        viewPager.setCurrentItem(index, false);
        indexText.setText((index + 1) + "/" + getPhotoCount());
        indexText.setVisibility(getPhotoCount()>1 ? View.VISIBLE : View.GONE);
        if(pageListener!=null){
            pageListener.onPosition(index);
        }
        showCentered();
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float ff = (float) animation.getAnimatedValue();
                int alpha = (int)(ff * 255);
                viewPager.setBackgroundColor(Color.argb(alpha,0,0,0));
            }
        });
        va.start();
        getActivity().onFlagChanged(false);
    }

    public int getPhotoCount(){
        // A null list counts as empty.
        return photos==null ? 0 : photos.size();
    }

    @Override
    public void dismiss() {
        // With a listener the window stays open and only the current index is reported; without
        // one the popup releases itself.
        if(dismissListener!=null){
            dismissListener.onIndex(viewPager.getCurrentItem());
        }else{
            release();
        }

    }

    public void release(){
        // Routes through ActivityPopupWindow.dismiss, which unregisters from the activity unless
        // it is finishing, then drops the adapter and listeners.
        super.dismiss();
        adapter.release();
        adapter = null;
        pageListener = null;
        dismissListener = null;
    }


}
