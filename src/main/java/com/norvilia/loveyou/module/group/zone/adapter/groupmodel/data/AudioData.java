/*
 * Holds one audio entry for the group zone list (type code 3) and decides in checkArgs whether it
 * is complete enough to show. Its own checks run first and then hand over to BaseData.checkArgs
 * for the day and user. The first rule that fails is logged through BaseData.log. The audio Photo,
 * comments and model are filled through setters after construction, and only the photo, node id
 * and message id are tested.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data;

import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class AudioData extends BaseData {
    private String msg_id;
    private String native_node_id;
    private List<Comment> comments;
    /**
     * The model is kept as given by the constructor or setter, and no logic here reads it.
     */
    private int model = 0;
    private Photo audioPhoto;


    /**
     * Uses the one-argument BaseData constructor, so the entry starts as read and its user is
     * filled from the current session.
     */
    public AudioData(int type, int model) {
        super(type);
        this.model = model;
    }

    public boolean checkArgs(){
        if(type != 3){
            log("type 不匹配");
            return false;
        }
        // The audio counts as present when it has a video key or, failing that, a file already
        // cached at its source address. An empty key with no local file is rejected.
        if(audioPhoto ==null || (StringUtils.isEmpty(audioPhoto.getVideo_key()) && !FileCacheManager.fileExists(audioPhoto.getSource_addr()))){
            log("audio为空");
            return false;
        }
        if(StringUtils.isEmpty(native_node_id)){
            log("native_node_id内容为空");
            return false;
        }
        if(StringUtils.isEmpty(msg_id)){
            log("msg_id内容为空");
            return false;
        }
        // Reached only when every audio-specific check has passed.
        return super.checkArgs();
    }

    public Photo getAudioPhoto() {
        return audioPhoto;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getModel() {
        return model;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public boolean isUnRead() {
        return super.isUnRead();
    }

    public void setAudioPhoto(Photo audioPhoto) {
        this.audioPhoto = audioPhoto;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public void setUnRead(boolean unRead) {
        super.setUnRead(unRead);
    }
}
