/*
 * Builds each message type by copying plain values, or the fields of a media holder, straight into
 * the new message's content fields. Card media is turned into JSON here, while each half of a
 * two-half picture supplies its own JSON through toJson. Only the read receipt touches the row
 * directly, to mark it hidden and read.
 */
package com.dalriria.leankit.model.message;

import com.dalriria.dblib.android.Init;
import com.dalriria.leankit.model.message.file.IMAudio;
import com.dalriria.leankit.model.message.file.IMCardMedia;
import com.dalriria.leankit.model.message.file.IMHalfPiTu;
import com.dalriria.leankit.model.message.file.IMGif;
import com.dalriria.leankit.model.message.file.IMPhoto;
import com.dalriria.leankit.model.message.file.IMVideo;
import com.google.gson.Gson;

/**
 * Builds outgoing messages. Each starts as a fresh row (new native id, now, sending).
 */
public class MessageFactory {

    public static IMTextMessage createTextMessage(String text) {
        IMTextMessage m = new IMTextMessage();
        m.text = text;
        return m;
    }

    /**
     * photo must not be null; its getters are called without a check.
     */
    public static IMImageMessage createImageMessage(IMPhoto photo) {
        IMImageMessage m = new IMImageMessage();
        m.source = photo.getSource();
        // Copying a key that is already present makes the image sendable without an upload; with
        // no key it waits for the upload engine.
        m.key = photo.getKey();
        m.format = photo.getFormat();
        m.width = photo.getWidth();
        m.height = photo.getHeight();
        return m;
    }

    public static IMVideoMessage createVideoMessage(IMVideo video) {
        IMVideoMessage m = new IMVideoMessage();
        m.source = video.getSource();
        m.key = video.getKey();
        // The thumbnail source comes from getThumb_sourceAddr; both keys must be non-empty before
        // checkCanSend lets the video go out.
        m.thumb_source = video.getThumb_sourceAddr();
        m.thumb_key = video.getThumb_key();
        m.width = video.getWidth();
        m.height = video.getHeight();
        m.duration = video.getDuration();
        return m;
    }

    public static IMAudioMessage createAudioMessage(IMAudio audio) {
        IMAudioMessage m = new IMAudioMessage();
        m.source = audio.getSource();
        m.key = audio.getKey();
        m.duration = audio.getDuration();
        m.read = audio.getRead();
        return m;
    }

    public static IMLocationMessage createLocationMessage(double latitude, double longitude, String address) {
        IMLocationMessage m = new IMLocationMessage();
        m.latitude = latitude;
        m.longitude = longitude;
        m.address = address;
        return m;
    }

    public static IMCardMessage createCardMessage(int cardType, int taskType, String content, IMCardMedia media) {
        IMCardMessage m = new IMCardMessage();
        m.cardType = cardType;
        m.taskType = taskType;
        m.content = content;
        // A null media stays null rather than becoming JSON; IMCardMedia.parse turns a null back
        // into an empty holder.
        m.card_media = media == null ? null : new Gson().toJson(media);
        return m;
    }

    public static IMPiTuMessage createPiTuMessage(int piTuType, String template, String text, IMHalfPiTu left, IMHalfPiTu right) {
        IMPiTuMessage m = new IMPiTuMessage();
        m.piTuType = piTuType;
        m.template = template;
        m.text = text;
        // A missing half stays null, and leftPiTu or rightPiTu then return null for it.
        m.left = left == null ? null : left.toJson();
        m.right = right == null ? null : right.toJson();
        return m;
    }

    public static IMGifEmojiMessage createGifEmojiMessage(String gifName, IMGif gif) {
        IMGifEmojiMessage m = new IMGifEmojiMessage();
        m.gif_name = gifName;
        // The gif object is held as given, not serialised here.
        m.gif = gif;
        return m;
    }

    /** A receipt is stored hidden and never shown in the chat list. */
    public static IMReadCallBackMessage createReadCallBackMessage(String msgId, Integer msgType) {
        IMReadCallBackMessage m = new IMReadCallBackMessage();
        m.msgId = msgId;
        m.msgType = msgType;
        // Because the receipt is marked read when created, it is already outside the unread rows
        // that setMessageReadByConversationId collects.
        m.row.setHide(1);
        m.row.setReadStatus(Init.READED);
        return m;
    }
}
