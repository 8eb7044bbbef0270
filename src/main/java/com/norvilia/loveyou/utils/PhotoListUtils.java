/*
 * Ensures every photo in the list has a position code and a matching tag in the text, and
 * registers each photo in the map under its position. Returns the text with tags appended for
 * photos that lacked one.
 */
package com.norvilia.loveyou.utils;

import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser;
import com.norvilia.loveyou.module.publish.view.UniqueCodeGenerator;

import java.util.HashMap;
import java.util.List;

public class PhotoListUtils {

    public static String mergePhotoPositions(HashMap<String, WMPhoto> map, List<WMPhoto> photos, String text) {

        text = StringUtils.nullToEmpty(text);
        // A null map is replaced by a local one, which the caller never sees because only the text
        // is returned.
        if (map == null) {
            map = new HashMap<>();
        }
        int photoSize = 0;
        if (photos != null) {
            photoSize = photos.size();
        }
        // The first pass registers existing positions, so the map passed to generateCode already
        // holds them.
        for (int i = 0; i < photoSize; i++) {
            if (!StringUtils.isEmptyOrNull(photos.get(i).position))
                map.put(photos.get(i).position, photos.get(i));
        }
        for (int i = 0; i < photoSize; i++) {
            WMPhoto photo = photos.get(i);
            boolean needInsert;
            if (StringUtils.isEmptyOrNull(photo.position)) {
                needInsert = true;
            } else {
                String tag = PhotoTagParser.PhotoSegment.formatTag(photo.position);
                // A photo with a position gets a tag only if its tag is not already in the text. A
                // photo without a position always gets a new code and a tag.
                needInsert = !StringUtils.isEmptyOrNull(photo.position) && !text.contains(tag);
            }
            if (needInsert) {
                if (StringUtils.isEmptyOrNull(photo.position)) {
                    photo.position = UniqueCodeGenerator.generateCode(map);
                }
                map.put(photo.position, photo);
                PhotoTagParser.PhotoSegment photoSegment = new PhotoTagParser.PhotoSegment(1, photo.position);
                // New tags are appended to the end of the text in list order.
                text += photoSegment.toTag();
            }
        }
        return text;

    }
}
