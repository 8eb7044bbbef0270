/*
 * Pairs a day label with its list of BaseData items. isEmpty treats a null list the same as one
 * with no items.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data;

import com.norvilia.loveyou.model.GsonBean;

import java.util.List;

/**
 * 用于将基础数据按day分组
 *
 */
public class ItemDataDay extends GsonBean {
    public String day;
    public List<BaseData> itemDataList;

    public ItemDataDay(String day, List<BaseData> itemDataList) {
        this.day = day;
        this.itemDataList = itemDataList;
    }

    public boolean isEmpty(){
        return itemDataList == null || itemDataList.size() == 0;
    }
}
