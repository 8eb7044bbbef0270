/*
 * Sends an image file through ChatInputManager. The file's dimensions are read without decoding
 * pixels and put on an IMPhoto with the path as source, which MessageFactory then wraps.
 */
package com.norvilia.loveyou.module.im.sender;

import android.graphics.BitmapFactory;

import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMPhoto;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;

/**
 * Sends a picture file on disk to a space as an image message, sized from the file.
 */
public class ImageSender {

    public static void send(String path, String groupId) {
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, filling outWidth and outHeight without allocating the
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        IMPhoto photo = new IMPhoto();
        photo.setSource(path);
        photo.setFormat("image");
        photo.setWidth(options.outWidth);
        photo.setHeight(options.outHeight);
        ChatInputManager.getInstance().sendMessage(groupId, MessageFactory.createImageMessage(photo));
    }
}
