/*
 * Screen for writing a new timeline entry of text and media, or editing an existing one picked by
 * the "edit" flag and "node_native_id" extra. The EditListView holds text and photos;
 * MediaCaptureHelper feeds picked images or a recorded video into it, MapActivity returns a
 * location through onActivityResult, and TimeSelectDialog sets the publish time. Saving either
 * builds a WMNode for a new entry and hands it to TextNodePublisher, or changes the loaded
 * editNode in place and hands it to NodeUpdater; their callbacks re-enable the save button or
 * close the screen. UploadController is paused from onCreate until onDestroy, which also detaches
 * the helpers.
 */
package com.norvilia.loveyou.module.publish;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.helper.UuidHelper;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapActivity;
import com.norvilia.loveyou.module.media.capture.CaptureListener;
import com.norvilia.loveyou.module.media.capture.MediaCaptureHelper;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.media.video.VideoInfo;
import com.norvilia.loveyou.module.publish.controller.PublishInputHandler;
import com.norvilia.loveyou.module.publish.controller.NodeUpdater;
import com.norvilia.loveyou.module.publish.controller.TextNodePublisher;
import com.norvilia.loveyou.module.publish.upload.callback.UploadCallback;
import com.norvilia.loveyou.module.publish.compat.BugFixHelper;
import com.norvilia.loveyou.module.publish.dialog.TimeSelectDialog;
import com.norvilia.loveyou.module.publish.view.EditListView;
import com.norvilia.loveyou.module.publish.view.TimeSelectView;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑和发布文字时光
 */
public class PublishTimeLineActivity extends BaseBarActivity implements View.OnClickListener{

    private TextNodePublisher textPublisher;
    private EditListView editList;
    private NodeUpdater nodeUpdater;
    private MediaCaptureHelper mediaPicker;
    private static final String TAG = "PublishTimeLineActivity";
    /**
     * Only 0, 3 and 10 get a label in updatePrivilegeText; any other value leaves the label as it
     * was.
     */
    private int liveTime = 0; //时光查看的时长；0为无限
    /**
     * Epoch milliseconds; the title, the date dialog and every saved date field derive from this
     * one value.
     */
    private long publishTime;
    private String groupId;
    /**
     * Identifies the entry: a fresh random UUID for a new entry, the loaded node's id when
     * editing.
     */
    private String nativeId;
    private Location location;
    private WMNode editNode; //编辑节点信息
    private PublishInputHandler inputHandler; //输入法处理
    private TimeSelectDialog dateDialog;

    /**
     * Message 153 ends the screen; it is sent with a short delay after a publish reports onWarning
     * and when the user discards on back.
     */
    private SafeHandler finishHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 153:
                    clearAll();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_timeline);
        setViewsVisible(new Integer[]{R.id.action_close, R.id.action_text_menu});
        setMenuTextWithClick(getString(R.string.save),this);

        bindUploadService();
        // Paired with setPaused(false) in onDestroy; removing either leaves uploads paused or
        // never paused while composing.
        UploadController.setPaused(true);
        editList = findView(R.id.edit_list);

        editList.setEmptyHint(getString(R.string.publish_hint_text));
        initEditList();
        initInputMenu();
        initBottomPanel();
        inputHandler = new PublishInputHandler(this);
        inputHandler.bindListeners();
        mediaPicker = new MediaCaptureHelper(this);
        mediaPicker.setListener(mediaCallback);

        String nodeNativeId = getIntent().getStringExtra("node_native_id");
        boolean isEdit = getIntent().getBooleanExtra("edit", false);
        // Edit mode needs both the flag and a non-empty id; if the lookup finds no node, the
        // screen falls back to creating a new entry.
        if (isEdit && !StringUtils.isEmptyOrNull(nodeNativeId))
            editNode = NodeManager.getInstance(this).findWMByNativeId(nodeNativeId);
        if (editNode != null) {
            initEditNode();
        } else {
            initNewNode();
        }
    }

    @Override
    protected void onDestroy() {
        UploadController.setPaused(false);
        findViewWithClick(R.id.input_time, null);
        findViewWithClick(R.id.input_photo, null);
        findViewWithClick(R.id.input_type, null);
        findViewWithClick(R.id.action_text_menu, null);
        finishHandler.clearAll();
        inputHandler.release();
        // Both helpers are created lazily on the first save, so they may still be null here.
        if(nodeUpdater!=null) nodeUpdater.detach();
        if(textPublisher!=null) textPublisher.detach();
        if(dateDialog!=null) dateDialog.reset();
        super.onDestroy();
    }

    @Override
    public boolean bypassesLock(int screen) {
        return screen == 2;
    }

    /**
     * "LiveTime" keeps the current value when the bundle lacks "live_time" and refreshes the
     * label; "VoiceText" inserts the "speech" string into the editor.
     */
    public void onBundleEvent(String event, Bundle data) {
        switch (event){
            case "LiveTime":
                liveTime = data.getInt("live_time",liveTime);
                updatePrivilegeText();
                break;

            case "VoiceText":
                String speech = data.getString("speech");
                editList.insertText(speech);
                break;
        }
    }

    private void initNewNode(){
        nativeId = UuidHelper.randomUuid();
        setPublishTime(System.currentTimeMillis());
        groupId = getIntent().getStringExtra("group_id");
    }

    private void initEditNode() {
        nativeId = editNode.native_id;
        // Rebuilds the editor's text and photos from the stored node.
        editList.setPhotosFromText(editNode.getContent(), editNode.photos);
        // The stored date is parsed back to milliseconds so the title and date dialog start from
        // it.
        setPublishTime(DateUtils2.parseTimestamp(editNode.getDate()));

        // location is still null at this point, so this creates a new Location and passes its
        // coordinates to the editor.
        updateLocation();
        groupId = getIntent().getStringExtra("group_id");
    }


    private void setPublishTime(long time){
        publishTime = time;
        // The title shows only the day, in year-month-day form.
        setTitle(DateUtils2.formatTimeWithPattern(time, "yyyy年MM月dd日"));
    }

    private void initEditList(){
        // When BugFixHelper asks for it, the keyboard starts hidden, the window pans instead of
        // resizing, and the list takes focus before its children.
        if (BugFixHelper.shouldApplyBugFix()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            editList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }

        editList.setOnPhotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a photo closes both the input menu and the keyboard.
                inputHandler.hideInputMenu();
                hideInputPanel();
            }
        });
    }

    private void initInputMenu(){
        findView(R.id.root_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private int softHeight;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Treats a bottom drop of more than a quarter of the screen as the keyboard
                // opening and records only the first such drop, sizing the input-menu container to
                // match so the menu can take the keyboard's place. Example: screen 1920 px, bottom
                // 1800 to 1000 gives 800 > 480, so the container becomes 800 px tall.
                if (oldBottom != 0 && bottom != 0 &&  (oldBottom - bottom) > ScreenUtils.screenHeight/4
                        && softHeight == 0) {
                    softHeight = (oldBottom - bottom);
                    findView(R.id.input_menu_fragment_container).getLayoutParams().height = softHeight;
                    findView(R.id.input_menu_fragment_container).requestLayout();
                    Logger.logDebugTagged(TAG, "softHeight " + softHeight);
                }
            }
        });

        findViewWithClick(R.id.input_location, this);
        findViewWithClick(R.id.input_time, this);
        findViewWithClick(R.id.input_photo, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), PhotosSelectActivity.class);
                intent.putExtra("isMultiple", true);
                // Caps the selection at the number of slots the editor has left.
                intent.putExtra("max_count", editList.getLeftCount());
                intent.putExtra("hasVideo", true);
                mediaPicker.startImagePicker(intent);
            }
        });

        findViewWithLongClick(R.id.input_photo, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press records a video instead of opening the picker; the result arrives
                // in onVideoReady.
                mediaPicker.startVideoCapture();
                return true;
            }
        });
    }

    private void initBottomPanel() {
        findView(R.id.bottom_panel).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // While the input menu is showing, photos can't be edited and the keyboard is
                // hidden; otherwise photos are editable again.
                if(findView(R.id.input_menu_fragment_container).getVisibility() == View.VISIBLE){
                    editList.setPhotoEditable(false);
                    hideInputPanel();
                }else{
                    editList.setPhotoEditable(true);
                }
            }
        });
    }


    public void hideInputPanel(){
        editList.hideKeyboard();
    }

    private boolean isKeyboardShowing() {
        int screenHeight = ScreenUtils.screenHeight;             //获取屏幕的高度
        int rootHeight = findView(R.id.root_view).getHeight();
        int heightDifference = screenHeight - rootHeight;
        // Counts the keyboard as showing when the root view is more than 120 dp shorter than the
        // screen. Example: screen 1920 px, root 1200 px gives 720 px, above 360 px at density 3,
        // so true.
        return heightDifference > ScreenUtils.dpToPx(120.0F);
    }

    /**
     * One-shot listener: once the root grows, meaning the keyboard has gone, it removes itself and
     * shows the input menu, so menu and keyboard never appear together.
     */
    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (bottom - top > oldBottom - oldTop
                    ) {
                findView(R.id.root_view).removeOnLayoutChangeListener(this);
                findViewWithVisibility(R.id.input_menu_fragment_container, true);
            }
        }
    };

    public void adjustInputMenu() {
        hideInputPanel();
        // Removing first keeps the listener from being registered twice when this runs again
        // before the root has grown.
        findView(R.id.root_view).removeOnLayoutChangeListener(layoutChangeListener);
        if (isKeyboardShowing() ) {
            findView(R.id.root_view).addOnLayoutChangeListener(layoutChangeListener);
        } else {
            findViewWithVisibility(R.id.input_menu_fragment_container, true);
        }
    }

    /** 位置相关 */
    private void updateLocation(){
        // Either way the editor gets the current location's coordinates; a new Location is made
        // only when none was picked.
        if( null == location) {

            location = new Location();
            editList.setLatLng(location.getLatLng());
        }else{
            editList.setLatLng(location.getLatLng());
        }

    }

    private void resetEditList(){
        editList.resetPhotos();
    }

    private void showDatePicker(){
        // The dialog is built once and reused; its listener writes the chosen time back through
        // setPublishTime.
        if(dateDialog == null){
            dateDialog = new TimeSelectDialog(this.getBaseActivity());
            dateDialog.setListener(new TimeSelectView.DateSelectListener() {
                @Override
                public void onDateSelected(long time) {
                    setPublishTime(time);
                }
            });
        }
        dateDialog.setTime(publishTime);
        // The same call toggles: it opens the dialog and hides the keyboard, or closes the dialog
        // if it is already open.
        if (!dateDialog.isShowing()){
            dateDialog.show();
            hideInputPanel();
        }else{
            dateDialog.dismiss();
        }
    }

    CaptureListener mediaCallback = new CaptureListener() {
        @Override
        public void onImageSelected(ImageInfo info) {
            // A single picked image is wrapped in a list; null is ignored.
            if(info != null)
                editList.setImages(Collections.singletonList(info));
        }
        @Override
        public void onImagesSelected(List<ImageInfo> data) {
            if(data != null && data.size() > 0)
                editList.setImages(data);
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onVideoReady(VideoInfo videoInfo) {
            // Only one video per entry: a second one is refused with a toast.
            if (hasVideo()){
                ToastUtils.showToast("只允许添加一个视频");
                return;
            }

            // Both the video and thumbnail paths are required; otherwise the capture is dropped
            // silently.
            if (!StringUtils.isEmptyOrNull(videoInfo.videoPath) && !StringUtils.isEmptyOrNull(videoInfo.thumbPath)) {
                com.norvilia.loveyou.model.ImageInfo image = new com.norvilia.loveyou.model.ImageInfo();
                image.path = videoInfo.thumbPath;
                image.videoAddr = videoInfo.videoPath;
                image.width = videoInfo.thumbWidth;
                image.height = videoInfo.thumbHeight;
                // mediaType 2 marks a video, the value hasVideo checks; size carries the duration.
                image.mediaType = 2;
                image.size = videoInfo.videoDuration;
                List<com.norvilia.loveyou.model.ImageInfo> images = new ArrayList<com.norvilia.loveyou.model.ImageInfo>();
                images.add(image);
                editList.setImages(images);
            }
        }
    };

    private boolean hasVideo() {
        List<Photo> photoList = editList.getPhotoList();
        if(photoList!=null){
            for(Photo photo: photoList){
                // Type 2 is the video marker set in onVideoReady.
                if (2==photo.getType())
                    return true;
            }
        }
        return false;
    }

    private WMNode buildWMNode(){
        // Copies text, id and the publish time both formatted and raw, the device serial and
        // liveTime as effect time; node type and active flag are always 0.
        Node wnode = new Node();
        wnode.setContent(editList.getTwText());
        wnode.setNative_id(nativeId);
        wnode.setPublish_time(DateUtils2.formatTime(publishTime));
        wnode.setDevice_token(Build.SERIAL);
        wnode.setTimestamp(publishTime);
        wnode.setNode_type(0);
        wnode.setEffectTime(liveTime);
        wnode.setActiveNode(0);

        // Coordinates and address are set only when a location with a LatLng exists.
        if (location != null && location.getLatLng() != null) {
            wnode.setLat(String.valueOf(location.getLatLng().latitude));
            wnode.setLon(String.valueOf(location.getLatLng().longitude));
            wnode.setAddress(location.getAddress());
        }

        WMNode node = new WMNode(wnode);
        // Photos go on the WMNode wrapper, not the base Node.
        node.setPhoto(editList.getPhotoList());
        return node;
    }

    private void updatePrivilegeText() {
        TextView privilegeView = findView(R.id.input_privilege);
        switch (liveTime) {
            case 0:
                privilegeView.setText(R.string.forever);
                break;
            case 3:
                privilegeView.setText("只能看3秒");
                break;
            case 10:
                privilegeView.setText("只能看10秒");
                break;
        }
    }

    public void publishNew(){

        if (editList.isEmpty()){
            ToastUtils.showToast("请添加照片或者填写内容");
            return;
        }

        inputHandler.hideInputMenu();
        hideInputPanel();
        // Disabling save blocks repeated taps until a callback re-enables it or the screen closes.
        setViewEnabled(R.id.action_text_menu, false);

        if(textPublisher == null){
            textPublisher = new TextNodePublisher(this);
        }

        // onSuccess clears photos and re-enables save; onCode shows a toast for codes 0 and 1 and
        // re-enables save; onWarning clears photos, closes the screen after 300 ms, and logs the
        // analytics event when editNode is null.
        textPublisher.publish(buildWMNode(), groupId, new UploadCallback() {
                @Override
                public void onSuccess(String response) {
                    resetEditList();
                    setViewEnabled(R.id.action_text_menu, true);
                    Logger.logDebugTagged(TAG, "onBuildFailure :" + response);
                }

                @Override
                public void onCode(int code) {
                    switch (code){
                        case 0: //没有网络时的返回代码
                            ToastUtils.showToast(R.string.connect_network_fail);
                            break;
                        case 1: //本地存储失败
                            ToastUtils.showToast(R.string.save_fail);
                            break;
                        default:

                            break;
                    }

                    setViewEnabled(R.id.action_text_menu, true);
                    Logger.logDebugTagged(TAG,"onStoreFailure :" + code );

                }

                @Override
                public void onMessage(String message) {
                    Logger.logDebugTagged(TAG,"onStoreSuccess :" + message);
                }

                @Override
                public void onError(String error) {
                    Logger.logDebugTagged(TAG,"onStartUpload :" + error);
                }

                @Override
                public void onWarning(String warning) {
                    resetEditList();
                    finishHandler.sendEmptyMessageDelayed(153,300);
                    Logger.logDebugTagged(TAG,"onBuildFailure :" + warning);
                    if (editNode==null)
                        EventAgent.logEvent("EVENT_MUTUAL_BUILD_NODE_SUCCESS2");
                }
            });
    }

    /**
     * Both callers reach this only when editNode is non-null.
     */
    public void publishEdit(){

        if (editList.isEmpty()){
            ToastUtils.showToast("请添加照片或者填写内容");
            return;
        }

        inputHandler.hideInputMenu();
        hideInputPanel();
        setViewEnabled(R.id.action_text_menu, false);
        editNode.setContent(editList.getTwText());
        editNode.setPhoto(editList.getPhotoList());
        // The formatted time is split into its first 10 characters as publishDate and everything
        // from index 11 as publishTime, skipping the character between.
        editNode.publishDate = StringUtils.substringRange(DateUtils2.formatTime(publishTime), 0, 10);
        editNode.publishTime = StringUtils.substringFrom(DateUtils2.formatTime(publishTime), 11);
        editNode.timestamp = String.valueOf(publishTime);
        // As in buildWMNode, only a picked location with a coordinate replaces the node's place.
        if (location != null && location.getLatLng() != null) {
            editNode.lat = String.valueOf(location.getLatLng().latitude);
            editNode.lon = String.valueOf(location.getLatLng().longitude);
            editNode.address = location.getAddress();
        }
        if(nodeUpdater == null){
            nodeUpdater = new NodeUpdater(getBaseActivity());
        }

        // Only onSuccess re-enables save and only onWarning closes the screen, after 300 ms; the
        // other callbacks do nothing.
        nodeUpdater.updateNode(editNode, new UploadCallback() {
            @Override
            public void onSuccess(String response) {
                setViewEnabled(R.id.action_text_menu, true);
            }

            @Override
            public void onCode(int code) {
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onWarning(String warning) {
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key first closes overlays, then the input handler's menu; normal handling runs
        // only if neither used it.
        if (super.dismissOverlays() || inputHandler.handleBackKey(keyCode,event)){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty editor asks whether to save: cancel closes the screen after 200 ms through
        // message 153, save uses the same edit-or-new choice as the save button.
        if(!editList.isEmpty()){
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage("是否保存记一笔？").setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishHandler.sendEmptyMessageDelayed(153, 200);
                }
            }).setSureButtonRes(R.string.save, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (editNode!=null)
                        publishEdit();
                    else
                        publishNew();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG,"onActivityResult resultCode:" + resultCode+",requestCode="+requestCode);
        // Only successful results are handled; request 55 is the map pick started from the
        // location button.
        if(resultCode == RESULT_OK) {

            switch (requestCode){
                case 55://位置变化
                    // Replaces the location and pushes its coordinates into the editor.
                    location = data.getParcelableExtra("location");
                    updateLocation();
                    break;
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text_menu:
                if(editNode!=null)
                    publishEdit();
                else
                publishNew();
                break;
            case R.id.input_location:
                Intent intent = new Intent(PublishTimeLineActivity.this, MapActivity.class);
                intent.putExtra("location", location);
                intent.putExtra("type", 1 );
                startActivityForResult(intent, 55);
                break;

            case R.id.input_time:
                showDatePicker();
                break;


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the input menu and the keyboard.
        inputHandler.hideInputMenu();
        hideInputPanel();
    }

}
