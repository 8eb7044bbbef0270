/*
 * Converts messages between forms. classOf maps a type code to its message class.
 * messageToCustomMessage parses a row's JSON into that class and attaches a copy of the row, and
 * the typed helpers narrow the result. toMessage(IMCustomMessage) goes back by copying the
 * attached row and serializing the fields again. toMessage(AVIMMessage) unwraps received wire JSON
 * into a new row, and toAVIMMessage wraps a typed message for sending. getUserFromMessage asks the
 * app's provider for the sender.
 */
package com.dalriria.leankit.util;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.dalriria.dblib.android.Init;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMAudioMessage;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMGifEmojiMessage;
import com.dalriria.leankit.model.message.IMImageMessage;
import com.dalriria.leankit.model.message.IMLocationMessage;
import com.dalriria.leankit.model.message.IMPiTuMessage;
import com.dalriria.leankit.model.message.IMReadCallBackMessage;
import com.dalriria.leankit.model.message.IMTextMessage;
import com.dalriria.leankit.model.message.IMVideoMessage;
import com.dalriria.leankit.model.user.IMUser;
import com.dalriria.leankit.model.user.IMUserProvider;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between the stored row ({@link Message}: content = the type's fields as JSON), the
 * typed messages and what goes over the wire ({"type", "flag", "data"}).
 */
public class MessageUtils {
    /**
     * One Gson shared by all calls; Gson instances may be used from several threads.
     */
    private static final Gson gson = new Gson();

    public static String contentOf(IMCustomMessage message) {
        // This string is both the row's content and the wire "data" object, so the two always hold
        // the same fields.
        return gson.toJson(message);
    }

    private static Class<? extends IMCustomMessage> classOf(Integer type) {
        if (type == null) return null;
        // Types not listed give null, which makes messageToCustomMessage and every typed helper
        // return null.
        switch (type) {
            case IMTextMessage.TYPE: return IMTextMessage.class;
            case IMImageMessage.TYPE: return IMImageMessage.class;
            case IMAudioMessage.TYPE: return IMAudioMessage.class;
            case IMLocationMessage.TYPE: return IMLocationMessage.class;
            case IMVideoMessage.TYPE: return IMVideoMessage.class;
            case IMReadCallBackMessage.TYPE: return IMReadCallBackMessage.class;
            case IMCardMessage.TYPE: return IMCardMessage.class;
            case IMGifEmojiMessage.TYPE: return IMGifEmojiMessage.class;
            case IMPiTuMessage.TYPE: return IMPiTuMessage.class;
            default: return null;
        }
    }

    /**
     * The argument order must follow the Message constructor's column order, and a new column has
     * to be added here as well. The copy keeps the typed message from sharing the caller's row
     * object.
     */
    public static Message copy(Message m) {
        return new Message(m.getId(), m.getUid(), m.getMessageType(), m.getConversationId(), m.getContent(), m.getFrom(),
                m.getTimestamp(), m.getReceiptTimestamp(), m.getMessageId(), m.getNativeMessageId(), m.getUniqueToken(),
                m.getStatus(), m.getIoType(), m.getReadStatus(), m.getMessageFlag(), m.getHide(), m.getReceiveStatus());
    }

    /** null for a null row, an unknown type or content that does not parse. */
    public static IMCustomMessage messageToCustomMessage(Message message) {
        if (message == null) return null;
        Class<? extends IMCustomMessage> cls = classOf(message.getMessageType());
        if (cls == null) return null;
        try {
            // Null content is parsed as an empty object, so the message gets Gson defaults rather
            // than null.
            IMCustomMessage custom = gson.fromJson(message.getContent() == null ? "{}" : message.getContent(), cls);
            // fromJson can return null, for example for the JSON text "null".
            if (custom == null) return null;
            custom.setRow(copy(message));
            return custom;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static <T> T as(Message message, Class<T> cls) {
        IMCustomMessage m = messageToCustomMessage(message);
        // isInstance is false for null, so a failed parse and a row of another type both give
        // null; for example, a text row asked for as an image gives null.
        return cls.isInstance(m) ? cls.cast(m) : null;
    }

    public static IMTextMessage messageToIMTextMessage(Message message) {
        return as(message, IMTextMessage.class);
    }

    public static IMImageMessage messageToIMImageMessage(Message message) {
        return as(message, IMImageMessage.class);
    }

    public static IMAudioMessage messageToIMAudioMessage(Message message) {
        return as(message, IMAudioMessage.class);
    }

    public static IMVideoMessage messageToIMVideoMessage(Message message) {
        return as(message, IMVideoMessage.class);
    }

    public static IMLocationMessage messageToIMLocationMessage(Message message) {
        return as(message, IMLocationMessage.class);
    }

    public static IMCardMessage messageToIMCardMessage(Message message) {
        return as(message, IMCardMessage.class);
    }

    public static IMGifEmojiMessage messageToIMGifEmojiMessage(Message message) {
        return as(message, IMGifEmojiMessage.class);
    }

    public static IMPiTuMessage messageToIMPiTuMessage(Message message) {
        return as(message, IMPiTuMessage.class);
    }

    /** The row of a typed message, its content rewritten from the message's fields. */
    public static Message toMessage(IMCustomMessage message) {
        // getRow must already be set, as messageToCustomMessage does. The copy keeps ids and
        // status, and only the content is replaced.
        Message m = copy(message.getRow());
        m.setContent(contentOf(message));
        return m;
    }

    /** A received message as a new row: delivered, unread, no receipt sent yet; receipts hidden. */
    public static Message toMessage(AVIMMessage message) {
        Message m = new Message();
        m.setMessageId(message.getMessageId());
        m.setConversationId(message.getConversationId());
        m.setFrom(message.getFrom());
        m.setTimestamp(message.getTimestamp());
        m.setStatus(1);
        m.setIoType(1);
        m.setReadStatus(Init.UNREAD);
        m.setReceiveStatus(0);
        try {
            JSONObject json = new JSONObject(message.getContent());
            // A missing type becomes 0, a flag is copied only when present, and a missing or
            // non-object data leaves the content null.
            m.setMessageType(json.optInt("type", 0));
            // A non-numeric flag throws here. The catch below then resets the type to 0 and stores
            // the whole text as content.
            if (json.has("flag")) m.setMessageFlag(json.getInt("flag"));
            JSONObject data = json.optJSONObject("data");
            m.setContent(data == null ? null : data.toString());
        } catch (JSONException e) {
            // Content that is not a JSON object is kept whole, with type 0.
            m.setMessageType(0);
            m.setContent(message.getContent());
        }
        // Decided after the catch, so a row that fell back to type 0 is never hidden.
        m.setHide(m.getMessageType() == IMReadCallBackMessage.TYPE ? 1 : 0);
        return m;
    }

    public static AVIMMessage toAVIMMessage(IMCustomMessage message) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", message.getMessageType());
            // A null flag is left out, and toMessage(AVIMMessage) reads the flag only when it is
            // present.
            if (message.getMessageFlag() != null) json.put("flag", message.getMessageFlag());
            // Parsing the Gson string again nests data as an object rather than a quoted string.
            json.put("data", new JSONObject(contentOf(message)));
        } catch (JSONException e) {
            // Thrown unchecked, so callers need no JSONException handling.
            throw new IllegalStateException(e);
        }
        AVIMMessage avimMessage = new AVIMMessage();
        avimMessage.setContent(json.toString());
        return avimMessage;
    }

    public static IMUser getUserFromMessage(Message message) {
        IMUserProvider provider = LeanIM.getImUserProvider();
        IMUser user = provider == null ? null : provider.getIMUser(message.getFrom());
        // With no provider, or when the provider returns null, a bare IMUser holding only the
        // sender id is returned, so callers always get a user.
        return user == null ? new IMUser(message.getFrom()) : user;
    }
}
