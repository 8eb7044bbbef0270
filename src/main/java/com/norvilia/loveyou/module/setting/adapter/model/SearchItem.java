package com.norvilia.loveyou.module.setting.adapter.model;

/**
 * One search result row: a user (type 0 self, 1 can be added, 2 already shares a space) or a space
 * (type 1 can be joined, 2 already joined, 3 full). remark carries the typed id for a join.
 */
public class SearchItem {
    public String avatar;
    public String name;
    public String subtitle;
    public String uid;
    public int type;
    public String groupBackground;
    public String groupId;
    public String remark;
}
