/*
 * Turns one chat message into a zone node and uploads it. record picks a builder by message type,
 * and each builder fills a Node from buildNode's shared fields plus its own content and, for
 * media, a single Photo. submitNode first creates the node through NODE_BUILD, then uploads the
 * stored copy with NodeRequestHelper. A loading dialog stays up across both steps, and a
 * successful upload ends with an ACTION_REFRESH_ZONE broadcast carrying the node's native id. The
 * context must be an Activity, because submitNode casts it to show the dialog.
 */
package com.norvilia.loveyou.module.im.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.dalriria.leankit.model.message.IMAudioMessage;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMImageMessage;
import com.dalriria.leankit.model.message.IMLocationMessage;
import com.dalriria.leankit.model.message.IMTextMessage;
import com.dalriria.leankit.model.message.IMVideoMessage;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser;
import com.norvilia.loveyou.module.upload.controller2.NodeRequestHelper;
import com.norvilia.loveyou.request.NATIVE_REQUEST;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.Arrays;

/**
 * 将聊天消息收录为空间节点并上传
 */
public class ZoneMessageRecorder {
    /**
     * Used for the loading dialog, the node store lookups and the refresh broadcast; it is cast to
     * Activity in submitNode, so any other Context fails there.
     */
    private Context context;

    public ZoneMessageRecorder(Context context) {
        this.context = context;
    }

    /**
     * Copies the fields that every recorded message shares: the send time, both formatted and raw,
     * the device serial as token, the source group, and the sender's uid, with im_embody set to 1.
     */
    private Node buildNode(IMCustomMessage message, String groupId) {
        Node node = new Node();
        node.setPublish_time(DateUtils2.formatTime(message.getTimestamp()));
        node.setTimestamp(message.getTimestamp());
        node.setDevice_token(Build.SERIAL);
        node.setNode_type(0);
        node.setEffectTime(0);
        node.setFrom_group(groupId);
        node.setIm_embody(1);
        node.setFrom_uid(message.getFrom());
        return node;
    }

    /**
     * Audio becomes a single Photo whose video_key holds the audio key and whose size holds the
     * duration; its active node is 2, while every other builder sets 0.
     */
    private void recordAudio(IMAudioMessage message, String groupId) {
        Node node = buildNode(message, groupId);
        node.setActiveNode(2);
        Photo photo = new Photo();
        photo.setType(3);
        photo.setSource_addr(message.getSource());
        photo.setVideo_key(message.getKey());
        photo.setSize(message.getDuration());

        WMNode wmNode = new WMNode(node);
        wmNode.setPhoto(Arrays.asList(photo));
        submitNode(wmNode, groupId);
    }

    private void recordImage(IMImageMessage message, String groupId) {
        Node node = buildNode(message, groupId);
        node.setActiveNode(0);
        Photo photo = new Photo();
        photo.setType(1);
        photo.setSource_addr(message.getSource());
        photo.setKey(message.getKey());
        // The image key is used both as the key and as the photo id.
        photo.setPhoto_id(message.getKey());
        photo.setHeight(message.getHeight());
        photo.setWidth(message.getWidth());
        // The node content is a tag formatted from the same "0000" string as this photo's
        // position.
        photo.setPosition("0000");
        node.setContent(PhotoTagParser.PhotoSegment.formatTag("0000"));

        WMNode wmNode = new WMNode(node);
        wmNode.setPhoto(Arrays.asList(photo));
        submitNode(wmNode, groupId);
    }

    private void recordLocation(IMLocationMessage message, String groupId) {
        Node node = buildNode(message, groupId);
        node.setActiveNode(0);
        node.setLat(String.valueOf(message.getLatitude()));
        node.setLon(String.valueOf(message.getLongitude()));
        node.setAddress(message.getAddress());
        // A location node carries its coordinates as strings, an empty content and no photo list.
        node.setContent("");
        WMNode wmNode = new WMNode(node);
        submitNode(wmNode, groupId);
    }

    private void recordText(IMTextMessage message, String groupId) {
        Node node = buildNode(message, groupId);
        node.setActiveNode(0);
        node.setContent(message.getText());

        WMNode wmNode = new WMNode(node);
        submitNode(wmNode, groupId);
    }

    private void recordVideo(IMVideoMessage message, String groupId) {
        Node node = buildNode(message, groupId);
        node.setActiveNode(0);
        Photo photo = new Photo();
        photo.setType(2);
        // The thumbnail fills the key, source and photo id fields, while the clip itself goes into
        // video_key and video_addr.
        photo.setSource_addr(message.getThumb_source());
        photo.setKey(message.getThumb_key());
        photo.setHeight(message.getHeight());
        photo.setWidth(message.getWidth());
        photo.setPhoto_id(message.getThumb_key());
        photo.setVideo_key(message.getKey());
        photo.setVideo_addr(message.getSource());
        photo.setPosition("0000");
        node.setContent(PhotoTagParser.PhotoSegment.formatTag("0000"));

        WMNode wmNode = new WMNode(node);
        wmNode.setPhoto(Arrays.asList(photo));
        submitNode(wmNode, groupId);
    }

    /**
     * Runs two requests in order. The upload uses the node looked up again by native id after
     * NODE_BUILD reports success, not the local object passed in here.
     */
    private void submitNode(final WMNode wmNode, String groupId) {
        RequestParams params = new RequestParams();
        params.put("node", wmNode);
        params.put("group_id", groupId);
        LoadingDialog.showLoading((Activity)context, "收录中", true);
        NATIVE_REQUEST.NODE_BUILD.execute(params, new ResultCallback() {
            @Override
            public void onResult(int code, Object... o) {
                // Any code other than 1 counts as failure: the stored node with this native id is
                // removed, so a failed build leaves no record behind, and the dialog is closed.
                if (code != 1) {
                    NodeManager.getInstance(context).deleteByNativeId(wmNode.native_id);
                    LoadingDialog.dismissLoading();
                    ToastUtils.showToast("收录失败");
                } else {
                    WMNode node = NodeManager.getInstance(context).findWMByNativeId(wmNode.native_id);
                    // onStarted does nothing because the dialog is already showing; the dialog is
                    // closed only in onResult, whatever the outcome.
                    NodeRequestHelper.uploadNode(context, node, new NodeRequestHelper.UploadCallback() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onResult(int code, String msg) {
                            LoadingDialog.dismissLoading();
                            if (code == 1) {
                                // The broadcast carries the native id so that a receiver can find
                                // the newly recorded node.
                                Intent intent = new Intent("ACTION_REFRESH_ZONE");
                                intent.putExtra("node_native_id", wmNode.native_id);
                                context.sendBroadcast(intent);
                                ToastUtils.showToast("收录成功");
                            } else {
                                ToastUtils.showToast("收录失败");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Each supported type is converted from the stored Message by its MessageUtils method and
     * passed to the matching builder. Any other type only shows a not-supported toast and sends
     * nothing.
     */
    public void record(Message msg, String groupId) {
        switch (msg.getMessageType()) {
            case IMTextMessage.TYPE: {
                IMTextMessage message = MessageUtils.messageToIMTextMessage(msg);
                recordText(message, groupId);
            } break;
            case IMImageMessage.TYPE: {
                IMImageMessage message = MessageUtils.messageToIMImageMessage(msg);
                recordImage(message, groupId);
            } break;
            case IMLocationMessage.TYPE: {
                IMLocationMessage message = MessageUtils.messageToIMLocationMessage(msg);
                recordLocation(message, groupId);
            } break;
            case IMAudioMessage.TYPE: {
                IMAudioMessage message = MessageUtils.messageToIMAudioMessage(msg);
                recordAudio(message, groupId);
            } break;
            case IMVideoMessage.TYPE: {
                IMVideoMessage message = MessageUtils.messageToIMVideoMessage(msg);
                recordVideo(message, groupId);
            } break;
            default:
                ToastUtils.showToast("暂不支持");
                break;
        }
    }
}
