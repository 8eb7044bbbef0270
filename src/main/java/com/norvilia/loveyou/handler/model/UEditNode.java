/*
 * Carries one node edit in public fields with no accessors, including uid, device token, location
 * strings and an attached WMPhoto list.
 */
package com.norvilia.loveyou.handler.model;

import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.model.WMPhoto;

import java.util.List;

public class UEditNode  extends GsonBean{

    public String uid;

    public String nodeId;

    public String content;

    public String deviceToken;

    public long lastModified;

    public long timestamp;

    public int status;

    public String nodeLon;

    public String nodeLat;

    public String nodeAddr;

    public List<WMPhoto> photos;

    public int source;


}
