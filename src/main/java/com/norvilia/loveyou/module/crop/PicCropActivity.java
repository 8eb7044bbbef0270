/*
 * Shows the image from the "path" extra in a crop view set up with the "type" extra. On confirm,
 * it saves the cropped bitmap to the photos directory and returns that file's Uri as RESULT_OK
 * data. onCreate reads both extras before loadCropImage uses them.
 */
package com.norvilia.loveyou.module.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.ui.imageview.CropImageView;

import java.io.File;

public class PicCropActivity extends BaseActivity implements View.OnClickListener {

    private CropImageView cropView;
    private String imagePath;
    private int cropType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_piccrop_view);

        setLockOnResume(false);

        cropView = findView(R.id.cropimageview);

        findViewWithClick(R.id.sure, this);
        findViewWithClick(R.id.cancel, this);

        imagePath = getIntent().getStringExtra("path");
        cropType = getIntent().getIntExtra("type", 0);

        loadCropImage();
    }

    /**
     * 加载裁切图片
     */
    private void loadCropImage() {
        cropView.setCropType(cropType);
        ImageOptions options = new ImageOptions();
        options.ofResetView(true);
        options.ofFadeDur(0);
        options.ofPath(imagePath);
        options.ofEmptyColor(Color.TRANSPARENT);
        ImageLoader.getInstance().displayWithSize(cropView, ImageSize.SIZE_L, options);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                FileCacheManager fileCacheManager = FileCacheManager.getInstance(PicCropActivity.this);
                // The file name carries the current time in milliseconds, so each confirm writes a
                // new file. 20 is passed as the quality argument, and the returned path becomes
                // the result Uri.
                String smallFile = fileCacheManager.saveBitmapToDirWithQuality(fileCacheManager.getPhotosDir(),
                        "IMG_" + System.currentTimeMillis(), cropView.getCropBitmap(), 20);
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(smallFile)));
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.cancel:
                // Cancel finishes without calling setResult, so the caller gets the default
                // canceled result.
                finish();
                break;
        }
    }
}
