/*
 * Full-screen camera screen for composing a group picture message from left and right parts,
 * optionally seeded from an existing message used as a template. start puts the group id and an
 * optional template into the intent. onCreate sets full screen, then initCameraPanel wires the
 * CameraPanel, its action listener, a location request that fills the panel address, and a finish
 * receiver for ACTION_PINTU_SUCCESS. An album pick comes back through onActivityResult, where the
 * image is decoded into left and right preview sources for the panel, and a preview action hands
 * the panel's message to TuPreviewActivity.
 */
package com.norvilia.loveyou.module.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dalriria.leankit.model.message.IMPiTuMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.im.input.pitu.TuPreviewActivity;
import com.norvilia.loveyou.module.im.util.IMMessageUtils;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.LocationHelper;
import com.norvilia.loveyou.module.pinTuCamera.decode.ImageDecoder;
import com.norvilia.loveyou.module.pinTuCamera.ui.CameraPanel;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.ToastUtils;

/**
 * IM拼图Activity
 */
public class PiTuActivity extends BaseActivity
{
    private static final String TAG = PiTuActivity.class.getSimpleName();

    public static void start(Context context, String groupId)
    {
        start(context, groupId, null);
    }
    
    public static void start(Context context, String groupId, IMPiTuMessage piTuMessage)
    {
        Intent intent = new Intent(context, PiTuActivity.class);

        if(piTuMessage != null)
        {
            // The template is a new message built from the given message's left and right parts,
            // and it stores the given message's id as its task message id; without a message the
            // "message" extra is never set.
            IMPiTuMessage template = MessageFactory.createPiTuMessage(0, "", "", piTuMessage.leftPiTu(), piTuMessage.rightPiTu());
            template.setTaskMsgId(piTuMessage.getMessageId());
            intent.putExtra("message", template);
        }

        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    private CameraPanel cameraPanel;
    private LocationHelper locationHelper;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pitu_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initCameraPanel();
    }
    
    private void initCameraPanel()
    {
        cameraPanel = (CameraPanel) findViewById(R.id.camera_panel);
        cameraPanel.setHost(this);

        // The converted extra is passed to the panel even when start was given no message.
        IMPiTuMessage template = IMMessageUtils.asPiTuMessage(getIntent().getParcelableExtra("message"));
        groupId = getIntent().getStringExtra("group_id");

        cameraPanel.setPiTuTemplate(template);
        cameraPanel.setListener(new CameraPanel.OnPanelActionListener() {
            @Override
            public void onPanelAction(int type, Object object) {
                // 0: close, 1: pick from album, 2: preview result
                switch (type)
                {
                    case 0:finish();break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 4096 must match the check in onActivityResult.
                        startActivityForResult(intent, 4096);
                        break;
                    case 2:
                        TuPreviewActivity.start(PiTuActivity.this,groupId, (IMPiTuMessage)object);
                        break;
                }
            }
        });

        // Location and the finish receiver are set up only after cameraPanel is assigned, because
        // the location callback writes into it.
        initLocation();
        registerFinishReceiver(new String[]{"ACTION_PINTU_SUCCESS"});
    }

    private void initLocation()
    {
        // The helper is created lazily here and stopped in onDestroy.
        if(locationHelper == null)
            locationHelper = new LocationHelper();
        locationHelper.requestLocation(new LocationHelper.LocationListener() {
            @Override
            public void onLocation(Location location)
            {
                // The location may arrive after the activity is finishing or destroyed, or may be
                // null, so the address is set only when all three checks pass.
                if(cameraPanel != null && !isFinishingOrDestroyed() && location != null)
                {
                    cameraPanel.setAddress(location.getAddress());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless it is the album pick, it succeeded, and it carries data; a cancelled pick
        // does nothing.
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            String imagePath = FileUtils.getPath(this, imageUri);

            EventAgent.logEvent("IM_MENU_PINTU_USE_ALBUM2");
            // The decoder gets the panel's current aspect ratio and preview type; on success the
            // two returned paths become the panel's left and right preview sources.
            ImageDecoder.decode(this, imagePath, cameraPanel.getAspectRatio(), cameraPanel.getPreviewType(), new ImageDecoder.DecodeCallback() {
                @Override
                public void onFailure(String panFolder)
                {
                    ToastUtils.show("decode picture fail");
                }

                @Override
                public void onSuccess(String left, String right) {
                    cameraPanel.setPreviewSources(left, right);
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops location updates when the activity is destroyed.
        if(locationHelper != null)
            locationHelper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // Only the back key is consumed: it goes to cameraPanel.handleBack and never reaches the
        // default handling, so back alone does not finish the activity here. Every other key goes
        // to the superclass.
        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            cameraPanel.handleBack();
            consumed = true;
        }

        if (consumed)
            return true;
        return super.onKeyDown(keyCode, msg);
    }
}
