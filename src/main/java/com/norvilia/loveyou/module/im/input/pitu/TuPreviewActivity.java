/*
 * Shows a full-screen preview of a two-half picture message before it is sent to a group, with
 * each half's location and date, and offers back, send and save actions. start puts the message
 * and group id into intent extras, and onCreate reads them back before binding the listeners that
 * use them. Sending a completed message first captures the preview view and sends it as an image,
 * then sends the message and closes. An incomplete message reports its template and sends only the
 * message.
 */
package com.norvilia.loveyou.module.im.input.pitu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalriria.leankit.model.message.IMPiTuMessage;
import com.dalriria.config.Logger;
import com.dalriria.uikit.font.FontManager;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.analytics.EventBuilder;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.app.base.BaseAsyncTask;
import com.norvilia.loveyou.module.app.storage.ImageStorage;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;
import com.norvilia.loveyou.module.im.sender.ImageSender;
import com.norvilia.loveyou.module.im.util.IMMessageUtils;
import com.norvilia.loveyou.module.im.util.PiTuTemplate;
import com.norvilia.loveyou.ui.imageview.HalfImageView;
import com.norvilia.loveyou.utils.BitmapUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.DateUtils2;

public class TuPreviewActivity extends BaseActivity {

    private HalfImageView halfImageView;
    private IMPiTuMessage message;
    private String groupId;

    public static void start(Context context, String groupId, IMPiTuMessage message) {
        Intent intent = new Intent(context, TuPreviewActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    private void bindListeners() {
        findViewWithClick(R.id.action_back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewWithClick(R.id.action_send, new View.OnClickListener() {
            public void onClick(View v) {
                // sendMessage calls finish, but the broadcast below still runs, because finish
                // only schedules the close.
                if (message.getIsComplete() == 1) {
                    saveAndSend();
                } else {
                    sendMessage();
                }
                sendBroadcast(new Intent("ACTION_PINTU_SUCCESS"));
            }
        });
        findViewWithClick(R.id.action_save, new View.OnClickListener() {
            public void onClick(View v) {
                EventAgent.logEvent("IM_MENU_PINTU_SAVE_IMAGE2");
                // The view is captured on the main thread. Only saveBitmap, given the message's
                // native id, runs in the background task.
                final Bitmap bitmap = BitmapUtil.captureView(findView(R.id.tu_preview));
                new BaseAsyncTask<Void, String>(getBaseActivity()) {
                    @Override
                    public String runInBackground(Void... voids) {
                        return BitmapUtil.saveBitmap(TuPreviewActivity.this.getBaseActivity(), message.getNativeMessageId(), bitmap);
                    }

                    @Override
                    public void onResult(String s) {
                        // An empty path from saveBitmap counts as failure.
                        if (!StringUtils.isEmpty(s)) {
                            ToastUtils.show("保存成功! 图片保存在:" + s);
                        } else {
                            ToastUtils.show("保存失败");
                        }
                    }
                }.execute();
            }
        });
    }

    private void saveAndSend() {
        EventAgent.logEvent("IM_MENU_PINTU_SUCCESS2");
        Bitmap bitmap = BitmapUtil.captureView(findView(R.id.tu_preview));
        ImageStorage imageStorage = ImageStorage.getInstance();
        // The capture is stored in the image cache under IMG_ plus the current millis, and
        // ImageSender sends that path to the group.
        String image = imageStorage.saveBitmap(imageStorage.getCacheDir(), "IMG_" + System.currentTimeMillis(), bitmap);
        ImageSender.send(image, groupId);
        sendMessage();
    }

    private void sendMessage() {
        // Complete messages skip the template report.
        if (message.getIsComplete() != 1) {
            String tmepalte = null;
            if (message.leftPiTu().getImage() != null && message.leftPiTu().getImage().startsWith("bg_template")) {
                tmepalte = message.leftPiTu().getImage();
            }
            // This check runs after the left half, so when both halves use a bg_template image the
            // right one is reported. When neither does, the literal 无模板 is passed to resolveTitle.
            if (message.rightPiTu().getImage() != null && message.rightPiTu().getImage().startsWith("bg_template")) {
                tmepalte = message.rightPiTu().getImage();
            }
            if (tmepalte == null) {
                tmepalte = "无模板";
            }
            EventBuilder.create("IM_MENU_PINTU_TEMPLATE2").put("template", PiTuTemplate.resolveTitle(tmepalte)).report();
        }
        Logger.d("TuPreviewActivity", "sendMessage:" + message);
        ChatInputManager.getInstance().sendMessage(groupId, message);
        finish();
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private void setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pitu_preview_view);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        halfImageView = findView(R.id.half_image);
        // Reads the extra as a Parcelable and converts it back, matching what start put in.
        message = IMMessageUtils.asPiTuMessage(getIntent().getParcelableExtra("message"));
        groupId = getIntent().getStringExtra("group_id");
        // A completed message shows one full image built from its complete source and image.
        // Otherwise each half is drawn from its own PiTu part.
        if (message.getIsComplete() == 1) {
            halfImageView.showFullImage(message.getCompleteSource(), message.getCompleteImg());
        } else {
            halfImageView.setLeftHalfPiTu(message.leftPiTu());
            halfImageView.setRightHalfPiTu(message.rightPiTu());
        }
        setText(R.id.left_city, message.leftPiTu().getLocation());
        // A date of zero or less leaves the time blank. Otherwise the date is formatted as
        // yyyy.MM.dd in the font named by R.string.future_font.
        if (message.leftPiTu().getDate() > 0) {
            TextView leftTime = (TextView) findViewById(R.id.left_time);
            Typeface typeFace = FontManager.getTypeface(this, getResources().getText(R.string.future_font).toString());
            leftTime.setTypeface(typeFace);
            setText(R.id.left_time, DateUtils2.formatTimeWithPattern(message.leftPiTu().getDate(), "yyyy.MM.dd"));
        } else {
            setText(R.id.left_time, "");
        }
        setText(R.id.right_city, message.rightPiTu().getLocation());
        if (message.rightPiTu().getDate() > 0) {
            TextView rightTime = (TextView) findViewById(R.id.right_time);
            Typeface typeFace = FontManager.getTypeface(this, getResources().getText(R.string.future_font).toString());
            rightTime.setTypeface(typeFace);
            setText(R.id.right_time, DateUtils2.formatTimeWithPattern(message.rightPiTu().getDate(), "yyyy.MM.dd"));
        } else {
            setText(R.id.right_time, "");
        }
        // Bound last, after message and groupId are set, because every listener reads them.
        bindListeners();
    }
}
