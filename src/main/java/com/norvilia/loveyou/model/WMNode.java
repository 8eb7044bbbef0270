/*
 * Represents one posted node (text, location, time and attached media) in the app layer. It
 * converts both ways with the storage-layer Node through toNode and the Node constructor, and into
 * Parcels. Media items live in photos as WMPhoto and are turned into Photo by setPhoto,
 * getOriPhotos and getAudioPhoto. Location comes from the lat and lon strings, which hasLocation,
 * getLocation and isEmpty parse on each call. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.norvilia.loveyou.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.helper.UuidHelper;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser;
import com.norvilia.loveyou.utils.DateUtils2;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WMNode extends GsonBean implements Parcelable {
    public String nodeId;
    public String lat;
    public String lon;
    public String address;
    /**
     * publishDate and publishTime are kept apart here but joined with one space by getDate and
     * toNode.
     */
    public String publishDate;
    /**
     * Kept as text: getLongTimestamp and toNode parse it, and the Node constructor fills it with
     * String.valueOf.
     */
    public String timestamp;
    public String fromUid;

    public String publishTime;

    public int type;//0-编辑，1-导入

    public static final int TYPE_BUILD = 0;
    public static final int TYPE_IMPORT = 1;

    public int postType;//2-分享
    public String content;

    public ArrayList<WMPhoto> photos;
    public WMUser postUser;
    public WMUser shareUser;
    /**
     * Carried across parcels only; neither toNode nor the Node constructor copies it, and the same
     * holds for shareUser.
     */
    public int upNodeStatus = 0;
    public Integer source;
    public int status;
    public int effectTime;
    public int activeNode;
    public int im_embody;

    /**
     * Defaults to FROM_ME; FROM_WITHME makes isFromShare return true.
     */
    public int from_source = FROM_ME;
    /**
     * Local identity for the node. The no-argument constructor generates it fresh, and toNode and
     * the Node constructor copy it, so a node converted back and forth keeps the same value.
     */
    public String native_id;


    /**
     * activeNode starts at 0, the same value as ACTIVE_TYPE_TW.
     */
    public WMNode() {
        native_id = UuidHelper.randomUuid();
        activeNode = 0;
    }

    /**
     * Both strings must be non-empty and parse to a non-zero value, so lat 0.0 with lon 116.4
     * counts as no location. A string that is not a number makes parseDouble throw
     * NumberFormatException.
     */
    public boolean hasLocation() {
        return !StringUtils.isEmptyOrNull(lat) && !StringUtils.isEmptyOrNull(lon) && Math.abs(Double.parseDouble(lat)) > 0 && Math.abs(Double.parseDouble(lon)) > 0;
    }

    /**
     * Returns null unless hasLocation holds; the LatLng takes lat first, then lon.
     */
    public Location getLocation() {
        if (hasLocation()) {
            Location location = new Location();
            location.setLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
            location.setAddress(address);
            return location;
        }
        return null;
    }

    public int getPhotoNum() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * Scans photos and stops at the first item whose type is Media.TYPE_VIDEO. hasImage and
     * hasAudio do the same for their types, and all three return false for a null or empty list.
     */
    public boolean hasVideo() {
        if (photos != null && photos.size() != 0) {
            int size = photos.size();
            for (int i = 0; i < size; i++) {
                WMPhoto photo = photos.get(i);
                if (photo.type == Media.TYPE_VIDEO) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean hasImage() {
        if (photos != null && photos.size() != 0) {
            int size = photos.size();
            for (int i = 0; i < size; i++) {
                WMPhoto photo = photos.get(i);
                if (photo.type == Media.TYPE_IMG) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean hasAudio() {
        if (photos != null && photos.size() != 0) {
            int size = photos.size();
            for (int i = 0; i < size; i++) {
                WMPhoto photo = photos.get(i);
                if (photo.type == Media.TYPE_AUDIO) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Converts only the first audio item and ignores any later ones; returns null when there is
     * none.
     */
    public Photo getAudioPhoto() {
        if (photos != null && photos.size() != 0) {
            int size = photos.size();
            for (int i = 0; i < size; i++) {
                WMPhoto photo = photos.get(i);
                if (photo.type == Media.TYPE_AUDIO) {
                    return photo.toPhoto();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Replaces photos with a new list, so a null argument leaves an empty list rather than null.
     */
    public void setPhoto(List<Photo> photos) {
        this.photos = new ArrayList<>();
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                this.photos.add(new WMPhoto(photos.get(i)));
            }
        }
    }

    public String getParseContent() {
        return PhotoTagParser.toDisplayText(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Plain concatenation, so a null part shows up as the word null.
     */
    public String getDate() {
        return publishDate + " " + publishTime;
    }

    public void setUser(User user) {
        this.postUser = new WMUser(user);
    }

    /**
     * A null or empty timestamp gives 0; non-numeric text makes parseLong throw.
     */
    public long getLongTimestamp() {
        return StringUtils.isEmptyOrNull(timestamp) ? 0 : Long.parseLong(timestamp);
    }

    /**
     * True when from_source is FROM_WITHME or postType is 2; either one alone is enough.
     */
    public boolean isFromShare() {
        return from_source == FROM_WITHME || postType == 2;
    }


    /**
     * Falls back to media tips only when the parsed content is empty. Tips are appended in the
     * fixed order image, video, audio with no separator, so a node holding an image and an audio
     * item yields tip_image followed by tip_audio. With no photos the result is the empty string.
     */
    public String getTipContent() {
        String c = PhotoTagParser.toDisplayText(content);
        if (StringUtils.isEmptyOrNull(c)) {
            if (photos != null && photos.size() != 0) {
                StringBuffer sb = new StringBuffer();
                if (hasImage()) {
                    sb.append(AppResources.getString(R.string.tip_image));
                }
                if (hasVideo()) {
                    sb.append(AppResources.getString(R.string.tip_video));
                }
                if (hasAudio()) {
                    sb.append(AppResources.getString(R.string.tip_audio));
                }
                c = sb.toString();
            } else {
                c = "";
            }
        }
        return c;
    }

    /**
     * Builds a new list on each call, so changes to the result do not touch photos.
     */
    public List<Photo> getOriPhotos() {
        List<Photo> photos = new ArrayList<>();
        if (this.photos != null) {
            for (int i = 0; i < this.photos.size(); i++) {
                photos.add(this.photos.get(i).toPhoto());
            }
        }
        return photos;
    }


    /**
     * Copies scalar fields only; photos are not carried into the Node.
     */
    public Node toNode() {
        Node node = new Node();
        node.setNode_type(type);
        node.setPost_type(postType);
        // An empty timestamp becomes DateUtils2.minTime, not the 0 that getLongTimestamp returns.
        node.setTimestamp(TextUtils.isEmpty(timestamp) ? DateUtils2.minTime : Long.parseLong(timestamp));
        node.setContent(content);
        node.setNode_id(nodeId);
        node.setPublish_time(publishDate + " " + publishTime);
        node.setSource(source);
        node.setAddress(address);
        node.setLat(lat);
        node.setLon(lon);
        node.setFrom_source(from_source);
        node.setNative_id(native_id);
        node.setStatus(status);
        node.setEffectTime(effectTime);
        node.setActiveNode(activeNode);
        node.setFrom_uid(fromUid);
        node.setIm_embody(im_embody);
        // The publisher id comes from postUser when it is set. Without postUser, only postType 1
        // gets the session user id plus Build.SERIAL as device token; other types leave both
        // unset.
        if (postUser != null) {
            node.setPublish_uid(postUser.getUid());
        } else if (postType == 1) {
            node.setPublish_uid(UserSession.getUserId());
            node.setDevice_token(Build.SERIAL);
        }
        return node;
    }


    /**
     * A node is empty only when content is blank, there is no media and hasLocation is false; any
     * one of these makes it non-empty.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(content) && (photos == null || photos.isEmpty()) && !hasLocation();
    }


    /**
     * Keeps the Node's native_id instead of generating one, so the identity survives the round
     * trip through toNode.
     */
    public WMNode(Node node) {
        this.native_id = node.getNative_id();
        this.nodeId = node.getNode_id();
        this.content = node.getContent();
        this.postType = node.getPost_type();
        // Splits publish_time at fixed positions. The range 0 to 10 becomes the date and
        // everything from index 11 becomes the time, skipping the separator at index 10 that
        // toNode puts back as a space.
        this.publishDate = StringUtils.substringRange(node.getPublish_time(), 0, 10);
        this.publishTime = StringUtils.substringFrom(node.getPublish_time(), 11);
        this.source = node.getSource();
        this.address = node.getAddress();
        this.status = node.getStatus();
        // A missing node type becomes 0, which is TYPE_BUILD.
        this.type = node.getNode_type() == null ? 0 : node.getNode_type();
        this.lon = node.getLon();
        this.lat = node.getLat();
        this.timestamp = String.valueOf(node.getTimestamp());
        this.effectTime = node.getEffectTime();
        this.from_source = node.getFrom_source();
        this.activeNode = node.getActiveNode();
        this.im_embody = node.getIm_embody();
        this.fromUid = node.getFrom_uid();
    }

    /**
     * Reads in the same order that writeToParcel writes. source uses readValue because it is a
     * boxed Integer that may be null.
     */
    protected WMNode(Parcel in) {
        type = in.readInt();
        postType = in.readInt();
        nodeId = in.readString();
        publishDate = in.readString();
        publishTime = in.readString();
        timestamp = in.readString();
        source = (Integer) in.readValue(Integer.class.getClassLoader());
        address = in.readString();
        lon = in.readString();
        lat = in.readString();
        effectTime = in.readInt();
        activeNode = in.readInt();
        from_source = in.readInt();
        im_embody = in.readInt();
        fromUid = in.readString();
        content = in.readString();
        // Relies on the matching writeTypedList call and on WMPhoto.CREATOR.
        photos = in.createTypedArrayList(WMPhoto.CREATOR);
        postUser = in.readParcelable(WMUser.class.getClassLoader());
        status = in.readInt();
        shareUser = in.readParcelable(WMUser.class.getClassLoader());
        upNodeStatus = in.readInt();
        native_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(postType);
        dest.writeString(nodeId);
        dest.writeString(publishDate);
        dest.writeString(publishTime);
        dest.writeString(timestamp);
        dest.writeValue(source);
        dest.writeString(address);
        dest.writeString(lon);
        dest.writeString(lat);
        dest.writeInt(effectTime);
        dest.writeInt(activeNode);
        dest.writeInt(from_source);
        dest.writeInt(im_embody);
        dest.writeString(fromUid);
        dest.writeString(content);
        dest.writeTypedList(photos);
        dest.writeParcelable(postUser, flags);
        dest.writeInt(status);
        dest.writeParcelable(shareUser, flags);
        dest.writeInt(upNodeStatus);
        dest.writeString(native_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WMNode> CREATOR = new Parcelable.Creator<WMNode>() {
        @Override
        public WMNode createFromParcel(Parcel in) {
            return new WMNode(in);
        }

        @Override
        public WMNode[] newArray(int size) {
            return new WMNode[size];
        }
    };


    public static final int ACTIVE_TYPE_TW = 0;
    public static final int ACTIVE_TYPE_AUDIO = 2;

    public static final int FROM_ME = 1;
    public static final int FROM_WITHME = 2;

    public static final int TYPE_TEMP = 9;
}
