/*
 * Lets the user pick images from the device's albums in a grid, in single or multiple mode chosen
 * by intent extras, with optional cropping; it can also take a photo or pick a video. onCreate
 * reads the extras and configures the grid adapter. It shows any cached albums at once, then
 * loadAlbums queries albums on a background thread and showAlbumImages fills the album list and
 * the grid from the first album. Selection-count callbacks drive the menu and preview button, or
 * confirm at once in single mode. Every result carries a "type" extra: 0 for one image URI, 1 for
 * a video, 2 for an ImageInfo list under "images".
 */
package com.norvilia.loveyou.module.media.album;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.helper.MediaImageHelper;
import com.norvilia.loveyou.model.AlbumImages;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.app.click.ClickCheck;
import com.norvilia.loveyou.module.app.click.ClickCountListener;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.crop.PicCropActivity;
import com.norvilia.loveyou.module.media.album.adapter.AlbumListAdapter;
import com.norvilia.loveyou.module.media.album.adapter.PhotoGridAdapter;
import com.norvilia.loveyou.ui.anim.ViewAnimationUtils;
import com.norvilia.loveyou.ui.anim.listener.ViewAnimationEndListener;
import com.norvilia.loveyou.ui.popup.PhotoPickerPopup2;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the menu action and the album selector itself; the other views get their own
 * listeners.
 */
public class PhotosSelectActivity extends BaseBarActivity implements View.OnClickListener {


    /**
     * Distinct request codes let onActivityResult tell camera, video and crop results apart.
     */
    private final int REQUEST_CAMERA = 17;
    private final int REQUEST_VIDEO = 18;
    private final int REQUEST_CROP = 34;
    /**
     * Defaults only until onCreate overwrites them from the launching intent's extras.
     */
    private boolean multiple = false, crop = false, useCamera = true,hasVideo = false;
    /**
     * Forwarded unchanged to PicCropActivity as its "type" extra.
     */
    private int cropType = 0 ;
    private GridView gridView;
    private PhotoGridAdapter photoAdapter;
    private AlbumListAdapter albumAdapter;

    private ListView albumList;
    private TextView albumSelectView;
    private TextView previewButton;
    private View blackShadow;



    /**
     * Output location for the camera photo. It is saved in onSaveInstanceState and restored in
     * onCreate, so the photo can still be found if the activity is recreated while the camera app
     * is open.
     */
    private Uri cameraUri;
    /**
     * Only read from the intent in multiple mode (default 1); it caps the selection and appears in
     * the menu and preview texts.
     */
    private int maxCount;



    /**
     * May run twice per launch: once with the cached albums and again with the freshly loaded
     * list; each call resets the view to the first album. The empty state is shown first so an
     * empty or null list leaves the grid on it.
     */
    private void showAlbumImages(List<AlbumImages> data) {
        EmptyLayoutUtil.showEmpty(gridView.getEmptyView());
        if (data == null || data.size() == 0) return;
        albumAdapter.setItems(data);
        // Each album row is 60dp, and the list is capped at three fifths of the screen height. At
        // density 3 on a 1920px screen, 4 albums give 720px (under the 1152px cap), while 10
        // albums give 1800px and are capped at 1152px.
        int maxHeight = ScreenUtils.screenHeight * 3 / 5;
        int contentHeight = data.size() * ScreenUtils.dpToPx(60f);
        albumList.getLayoutParams().height = Math.min(contentHeight, maxHeight);
        albumList.requestLayout();

        albumAdapter.setSelectedPosition(0);
        photoAdapter.setItems(data.size() > 0 ? data.get(0).imageList : null);

        // The selector becomes clickable only once there are albums to show.
        albumSelectView.setOnClickListener(this);
    }

    /**
     * Tapping an album selects it, copies its name into the selector, shows its images in the grid
     * and closes the list; a null selected album leaves everything as it was.
     */
    private void initAlbumList() {
        albumSelectView = findView(R.id.album_select);
        blackShadow = findViewById(R.id.black_shadow);
        albumList = findView(android.R.id.list);
        albumAdapter = new AlbumListAdapter(this);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                albumAdapter.setSelectedPosition(position);
                if (albumAdapter.getSelectedAlbum() != null) {
                    albumSelectView.setText(albumAdapter.getSelectedAlbum().albumName);
                    photoAdapter.setItems(albumAdapter.getSelectedAlbum().imageList);
                    hideAlbumList();
                }
            }
        });
    }

    /**
     * Only called in multiple mode, so previewButton stays null in single mode; hideAlbumList and
     * showAlbumList check for that.
     */
    private void initPreview() {
        previewButton = findViewWithVisibility(R.id.preview, true);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the adapter's selected-images list, and its checked states
                // are indexed by position in that same list.
                final PhotoPickerPopup2 popup = new PhotoPickerPopup2(PhotosSelectActivity.this, photoAdapter.getSelectedImages());
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SparseArray<Boolean> checkMap = popup.getSelectedStates();
                        // iterate backwards so removals keep the remaining indices aligned with checkMap
                        for (int i = photoAdapter.getSelectedImages().size() - 1; i >= 0; i--) {
                            // Unchecked images are both unmarked and removed, so the grid and the
                            // selection list stay consistent.
                            if (!checkMap.get(i)) {
                                photoAdapter.getSelectedImages().get(i).selected = false;
                                photoAdapter.getSelectedImages().remove(i);
                            }
                        }
                        onFlagChanged(true);
                        photoAdapter.notifyDataSetChanged();
                        // Rebuilds the counter after the popup's removals; for example 3 of 9
                        // selected shows (3/9), and the preview button is enabled only while at
                        // least one image remains.
                        findTextView(R.id.action_text_menu).setText("完成(" + photoAdapter.getSelectedImages().size() + "/" + maxCount + ")");
                        if (photoAdapter.getSelectedImages().size() > 0) {
                            previewButton.setText("预览(" + photoAdapter.getSelectedImages().size() + ")");
                            previewButton.setEnabled(true);
                        } else {
                            previewButton.setText("预览");
                            previewButton.setEnabled(false);
                        }
                    }
                });
                popup.showFirstPage();
            }
        });
    }

    /**
     * The shadow's click listener is cleared first so taps during the fade-out cannot start a
     * second hide. The preview button, hidden while the list was open, comes back.
     */
    private void hideAlbumList() {
        blackShadow.setOnClickListener(null);
        ViewAnimationUtils.showWithAnimationListener(blackShadow, R.anim.fast_fade_out,
                new ViewAnimationEndListener(blackShadow));
        ViewAnimationUtils.showWithAnimationListener(albumList, R.anim.translate_down_hide,
                new ViewAnimationEndListener(albumList));
        if (previewButton != null)
            previewButton.setVisibility(View.VISIBLE);
    }

    /**
     * While the list is open, tapping the dimmed shadow closes it, and the preview button is
     * hidden so it cannot be pressed under the overlay.
     */
    private void showAlbumList() {
        ViewAnimationUtils.showWithAnimation(blackShadow, R.anim.fast_fade_in);
        ViewAnimationUtils.showWithAnimation(albumList, R.anim.translate_up_show);
        albumAdapter.notifyDataSetChanged();
        blackShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlbumList();
            }
        });

        if (previewButton != null)
            previewButton.setVisibility(View.GONE);
    }

    @Override
    public boolean bypassesLock(int screen) {
        return screen == 2;
    }

    /**
     * With crop on, the path goes to PicCropActivity, and its result returns under REQUEST_CROP
     * and is passed on as type 0. Otherwise the file URI is returned directly as type 0 and the
     * activity finishes.
     */
    public void finishWithPath(String path) {
        if (crop ) {
            Intent intent = new Intent(this ,  PicCropActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("type" , cropType);
            startActivityForResult(intent , REQUEST_CROP);
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(new File(path)));
            intent.putExtra("type" , 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shrinks the tip from its current height to 0 over 440ms, then marks it GONE once the value
     * reaches 0. Its click listener is removed first so repeated taps do not start overlapping
     * animations.
     */
    public void hideTipLayout() {

        final View tipLayout = findViewById(R.id.tip_layout);
        if (tipLayout != null) {
            ValueAnimator animator = null;
            tipLayout.setOnClickListener(null);
            animator = ValueAnimator.ofInt(tipLayout.getHeight(), 0);
            animator.setDuration(440);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Integer value = (Integer) animation.getAnimatedValue();
                    tipLayout.getLayoutParams().height = value;
                    tipLayout.requestLayout();
                    if (value == 0) {
                        tipLayout.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }

    }

    /**
     * Shows the loading state, then runs the album query on the thread pool. The result is dropped
     * if the activity is already finishing or destroyed by the time it arrives.
     */
    public void loadAlbums() {
        EmptyLayoutUtil.showLoading(gridView.getEmptyView());
        new LifecycleAsyncTask<Void, List<AlbumImages>>(getBaseActivity()) {
            @Override
            public List<AlbumImages> runInBackground(Void... params) {
                return MediaImageHelper.loadAlbums(PhotosSelectActivity.this.getBaseActivity());
            }

            @Override
            public void onSuccess(List<AlbumImages> data) {
                if (PhotosSelectActivity.this.isFinishingOrDestroyed()) return;

                showAlbumImages(data);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * A fresh output URI is made for each capture. A null URI only shows a toast about the SD
     * card. The capture intent is sent only if some app can handle it; otherwise a toast is shown.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = FileCacheManager.getInstance(this).newCameraUri();
        if (cameraUri == null) ToastUtils.showToast("请检查SD卡");
        else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    cameraUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                ToastUtils.showToast("无法启动");
            }
        }
    }

    /**
     * The chosen video comes back under REQUEST_VIDEO and is passed on with type 1.
     */
    public void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * Overlays are dismissed first. Multiple mode returns the whole selection as type 2. Single
     * mode returns the first selected path through finishWithPath and does nothing when nothing is
     * selected.
     */
    public void confirmSelection() {
        dismissOverlays();
        if (multiple) {
            Intent intent = new Intent();
            //prefill image info
            ArrayList<ImageInfo> imageInfos = photoAdapter.getSelectedImages();
            for (ImageInfo info : imageInfos) {
                // Images whose width and height are both still 0 have their dimensions filled in
                // before returning, so receivers get real sizes.
                if (info.width == 0 && info.height == 0) {
                    MediaImageHelper.refreshImageInfo(this, info);
                }
            }
            intent.putExtra("images", imageInfos);
            intent.putExtra("type" , 2);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            if (photoAdapter.getSelectedImages().size() > 0) {
                finishWithPath(photoAdapter.getSelectedImages().get(0).path);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the activity is finishing are ignored.
        if(isFinishingOrDestroyed()) return ;
        if (resultCode == RESULT_OK) {

            // Needs the saved cameraUri; if the image info cannot be read, the activity simply
            // stays open.
            if (requestCode == REQUEST_CAMERA && cameraUri != null) {
                ImageInfo imageInfo = com.norvilia.loveyou.utils.ImageUtils.readImageInfo(this, cameraUri);
                if (imageInfo != null) {
                    finishWithPath(imageInfo.path);
                }
            }
            else if (requestCode == REQUEST_VIDEO) {
                // Copies the returned intent so its data URI is kept, and adds the type extra the
                // caller decodes.
                Intent intent = new Intent(data);
                intent.putExtra("type" , 1);
                setResult(RESULT_OK , intent);
                finish();
            }
            else if(requestCode==REQUEST_CROP){
                Intent intent = new Intent(data);
                intent.putExtra("type" , 0);
                setResult(RESULT_OK , intent);
                finish();
            }
        } else {
            // Any cancelled or failed result makes the grid adapter refresh.
            if (photoAdapter != null) {
                photoAdapter.requestRefresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album list instead of leaving the screen.
        if (albumList.getVisibility() == View.VISIBLE) hideAlbumList();
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                confirmSelection();
                break;
            case R.id.album_select:
                // The selector is disabled for 400ms so a quick double tap cannot toggle the list
                // again while its show or hide animation is still running.
                albumSelectView.setEnabled(false);
                if (albumList.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                } else {
                    showAlbumList();
                }
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        albumSelectView.setEnabled(true);
                    }
                }, 400);
                break ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before anything else so a camera result that arrives after recreation can
            // still find the photo.
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        setContentView(R.layout.activity_photo_select_grid);
        onFlagChanged(true);
        setViewsVisible(R.id.action_back);
        setLockOnResume(false);

        // The grid and album list are set up before the extras are read, because showAlbumImages
        // and the adapter callbacks use these views.
        gridView = findView(R.id.grid);
        photoAdapter = new PhotoGridAdapter(this);
        gridView.setEmptyView(findViewById(R.id.status_layout));
        gridView.setAdapter(photoAdapter);
        initAlbumList();


        multiple = getIntent().getBooleanExtra("isMultiple", false);
        crop = getIntent().getBooleanExtra("crop", false);
        useCamera = getIntent().getBooleanExtra("useCamera", true);
        cropType = getIntent().getIntExtra("crop_type" , 0);
        hasVideo = getIntent().getBooleanExtra("hasVideo" , false);
        String title = getIntent().getStringExtra("title");
        photoAdapter.setShowCamera(useCamera);
        photoAdapter.setShowVideo(hasVideo);
        if (multiple) {
            maxCount = getIntent().getIntExtra("max_count", 1);
            setViewsVisible(R.id.action_text_menu);
            setMenuTextWithClick("完成(0/" + maxCount + ")", this);
            // initPreview must run before the count listener below, which writes to previewButton.
            initPreview();

            setActionTitle(StringUtils.isEmptyOrNull(title) ? "照片" : title);
            photoAdapter.setAnimationDisabled(false);
            photoAdapter.setSelectedChangeListener(new ClickCountListener() {
                @Override
                public void onClickCount(int count) {
                    setMenuText("完成(" + count + "/" + maxCount + ")");
                    if (count > 0) {
                        previewButton.setText("预览(" + count + ")");
                        previewButton.setEnabled(true);
                    } else {
                        previewButton.setText("预览");
                        previewButton.setEnabled(false);
                    }
                }
            });
            // Accepts a change only if it keeps the total within maxCount. For example, with max 9
            // and 8 selected, adding 1 gives 9 and is accepted; adding 2 gives 10, shows a toast
            // and is rejected.
            photoAdapter.setSelectionLimiter(new ClickCheck() {
                @Override
                public int getRequiredClicks() {
                    return maxCount;
                }

                @Override
                public boolean accepts(int checkedClicks, int newClicks) {
                    if (checkedClicks + newClicks <= getRequiredClicks())
                        return true;
                    else {
                        ToastUtils.showToast("最多只能选择" + getRequiredClicks() + "张照片");
                        return false;
                    }
                }
            });


        } else {

            setActionTitle(StringUtils.isEmptyOrNull(title) ?"选择图片": title);
            photoAdapter.setAnimationDisabled(true);
            // In single mode the first selection (count 1) confirms at once, so there is no done
            // button or preview.
            photoAdapter.setSelectedChangeListener(new ClickCountListener() {
                @Override
                public void onClickCount(int count) {
                    if (count == 1) {
                        confirmSelection();
                    }
                }
            });
        }


        // On each count change the bottom bar is shown, and the tip is shown only when the grid
        // has items and the user has not dismissed the tip before.
        photoAdapter.setOnCountChangedListener(new DataListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                findViewWithVisibility(R.id.album_bottom_bar, true);
                findViewWithVisibility(R.id.tip_layout, !photoAdapter.isEmpty() && !UserSession.isSkipImportTip());
                albumSelectView.setOnClickListener(PhotosSelectActivity.this);
            }
        });

        // Dismissing the tip stores the skip flag in UserSession, so the count listener keeps it
        // hidden from then on.
        findViewWithClick(R.id.tip_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTipLayout();
                UserSession.setSkipImportTip(true);
            }
        });


        //查询缓存
        ArrayList<AlbumImages> albumImages = MediaImageHelper.resetAlbumSelection();
        // Showing the cache right away keeps the grid filled while loadAlbums fetches fresh data,
        // which replaces it.
        if(albumImages != null) {
            showAlbumImages(albumImages);
        }

        loadAlbums();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albumAdapter.destroy();
        albumAdapter = null;
        photoAdapter.destroy();
    }


}
