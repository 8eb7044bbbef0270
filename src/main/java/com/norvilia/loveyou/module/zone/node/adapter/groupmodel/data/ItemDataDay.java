/*
 * Groups the timeline items that fall on one day under that day's label, as the unit handed to the
 * list adapter.
 */
package com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data;

import com.norvilia.loveyou.model.GsonBean;

import java.util.List;

public class ItemDataDay  extends GsonBean{

    public String day;
    public List<BaseData> itemDataList;

    public ItemDataDay(String day,List<BaseData> itemDataList) {
        this.day = day;
        this.itemDataList = itemDataList;
    }

    public boolean isEmpty(){
        // A null list counts as empty, the same as a list with no items.
        return itemDataList == null || itemDataList.size() == 0;
    }
}
