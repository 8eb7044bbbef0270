/*
 * Runs the camera QR scanner and the "my QR code" dialog for ScanActivity. Codes found by the live
 * camera or decoded from a picked photo both go to handleScanResult. That method stops the camera,
 * hands the text to ScanResultHandler, restarts the camera when the result comes back, and
 * finishes the activity on success. While the dialog is up, isMyQrDialogShowing keeps onStart and
 * onResume from restarting the camera. scanView is assigned in onActivityCreated, and the later
 * lifecycle callbacks use it.
 */
package com.norvilia.loveyou.module.qrcode.scan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.dalriria.config.AppResources;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarFragment;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.qrcode.MyQrCodeDialog;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.io.File;

public class ScanFragment extends BaseBarFragment implements QRCodeView.Delegate {
    private static final String logTag = ScanActivity.class.getSimpleName();

    private ZXingView scanView;

    /**
     * Set before the dialog shows and cleared in its dismiss listener.
     */
    private boolean isMyQrDialogShowing;

    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 150 ms to signal a successful scan.
        vibrator.vibrate(150);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showToast(AppResources.getString(R.string.qrcode_cant_open_camera));
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Logger.logDebugTagged(logTag, "onScanQRCodeSuccess:" + result);
        vibrateDevice();
        handleScanResult(result);
    }

    /**
     * The camera is restarted on every callback, success or not. A null or empty message, which is
     * what the handler sends for content that is not an app QR URL, falls back to the generic
     * error string.
     */
    public void handleScanResult(String result) {
        scanView.stopCamera();
        new ScanResultHandler(getActivity()).handleScanResult(result, new ScanResultHandler.ScanResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String message) {
                scanView.startCamera();
                scanView.startSpot();
                if (isSuccess) {
                    finishActivity();
                } else {
                    ToastUtils.showToast(StringUtils.isEmptyOrNull(message) ? AppResources.getString(R.string.qrcode_cant_error_message) : message);
                }
            }
        });
    }

    /**
     * The camera is stopped while the dialog is up. On dismiss it gets the same startCamera() and startSpot() calls as
     * after a scan result.
     */
    public void showMyQrDialog() {
        // Set before the camera stops, so a lifecycle callback during the dialog does not restart
        // it.
        isMyQrDialogShowing = true;
        scanView.stopCamera();
        MyQrCodeDialog dialog = new MyQrCodeDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isMyQrDialogShowing = false;
                scanView.startCamera();
                scanView.startSpot();
            }
        });
        dialog.show();
    }

    public void openPhotoPicker() {
        Intent intent = new Intent(getActivity(), PhotosSelectActivity.class);
        intent.putExtra("useCamera", false);
        // Request code 19 is the one onActivityResult matches.
        startActivityForResult(intent, 19);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitleRes(R.string.qrcode_title);
        setMenuText(getString(R.string.qrcode_photo));

        scanView = findViewTyped(R.id.zxingview);
        scanView.setDelegate(this);

        // Without arguments the dialog is not shown.
        boolean showQRCodeDialog = getArguments() == null ? false : getArguments().getBoolean("showQRCodeDialog");
        if (showQRCodeDialog) {
            showMyQrDialog();
        }

        findViewWithClick(R.id.my_code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyQrDialog();
            }
        });

        findViewWithClick(R.id.action_text_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 19) {
            if (data != null) {
                // Decoding goes ahead only when the picked Uri resolves to a file path that
                // exists.
                final String filePath = FileUtils.getPathFromUri(getActivity(), data.getData());
                if (filePath != null && new File(filePath).exists()) {
                    // The file is decoded and scanned on a background thread.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.decodeQRCode(BitmapFactory.decodeFile(filePath),
                                    new cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.Delegate() {
                                @Override
                                public void onDecodeQRCodeSuccess(final String result) {
                                    // The result is dropped if the fragment is finishing.
                                    // Otherwise it moves to the UI thread, because
                                    // handleScanResult works on the camera view.
                                    if (!isFinishingOrDestroyed()) {
                                        runOnUiThreadSafe(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleScanResult(result);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDecodeQRCodeFailure() {
                                    ToastUtils.showToast(AppResources.getString(R.string.qrcode_cant_error_message));
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is set here, before the view is created.
        setLayoutId(R.layout.activity_scan_qrcode_view);
    }

    @Override
    public void onDestroy() {
        // The scanner view is torn down before the fragment's own teardown.
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the dialog up, the camera stays off until the dismiss listener restarts it.
        if (isMyQrDialogShowing) {
            return;
        }
        scanView.startCamera();
        // Spotting begins after a 500 ms post plus the view's own 500 ms delay, so about one
        // second after resume.
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                scanView.startSpotDelay(500);
            }
        }, 500L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same guard as onResume. Here spotting starts 800 ms after the camera.
        if (isMyQrDialogShowing) {
            return;
        }
        scanView.startCamera();
        scanView.startSpotDelay(800);
    }

}
