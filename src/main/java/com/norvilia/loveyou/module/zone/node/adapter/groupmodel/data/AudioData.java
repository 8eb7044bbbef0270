/*
 * Timeline item for an audio node. It carries the audio photo, message id, node id, comments and a
 * display model. checkArgs adds audio-specific checks in front of BaseData's day and user checks.
 */
package com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data;

import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.model.WMComment;
import com.norvilia.loveyou.module.app.storage.ImageSaver;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class AudioData extends BaseData{

    private Photo audioPhoto;
    private String msg_id;
    private int model = 0;
    private List<WMComment> comments;
    private String native_node_id;

    /**
     * The unread flag starts false through BaseData(int); model is stored as given.
     */
    public AudioData(int type,int model) {
        super(type);
        this.model = model;
    }

    public List<WMComment> getComments() {
        return comments;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setComments(List<WMComment> comments) {
        this.comments = comments;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public void setAudioPhoto(Photo audioPhoto) {
        this.audioPhoto = audioPhoto;
    }

    public Photo getAudioPhoto() {
        return audioPhoto;
    }

    @Override
    public void setUnRead(boolean unRead) {
        super.setUnRead(unRead);
    }

    @Override
    public boolean isUnRead() {
        return super.isUnRead();
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    @Override
    public boolean checkArgs() {
        // Audio items must carry type 3.
        if (type != 3){
            log("type 不匹配");
            return false;
        }
        // Because && binds tighter than ||, the item is rejected only when there is no photo, or
        // when it has neither a video key nor a valid local source file; either one is enough.
        if (audioPhoto == null || StringUtils.isEmpty(audioPhoto.getVideo_key()) && ImageSaver.isInvalidFile(audioPhoto.getSource_addr()))
        {
            log("audio为空");
            return false;
        }
        if (StringUtils.isEmpty(native_node_id)){
            log("native_node_id内容为空");
            return false;
        }
        // All three fields must pass before the shared checks in BaseData run.
        if (StringUtils.isEmpty(msg_id)){
            log("msg_id内容为空");
            return false;
        }
        return super.checkArgs();
    }
}
