/*
 * One timeline day: a TYPE_NODE or TYPE_ALBUM kind, a date string and its WMNode entries; isEmpty
 * treats null contents as empty.
 */
package com.norvilia.loveyou.model;

import java.util.List;

public class TimeLineDay extends GsonBean {

    public static final int TYPE_NODE = 0;
    public static final int TYPE_ALBUM = 1;
    public int type = TYPE_NODE;
    public String date;
    public List<WMNode> contents;
    /**
     * The constructor does not set this; it stays null until assigned.
     */
    public Long lastTimestamp;

    public TimeLineDay(int type, String date, List<WMNode> contents){
        this.type = type;
        this.date = date;
        this.contents = contents;
    }

    public boolean isEmpty(){
        return contents == null || contents.size() == 0;
    }
}
