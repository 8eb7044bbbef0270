/*
 * Images taken at one time value, with a selection flag; isEmpty counts a null list as empty.
 */
package com.norvilia.loveyou.model;

import java.util.List;

public class DayImages extends GsonBean {

    public String time;      //时间
    public List<ImageInfo> imageList;
    public boolean isSelected = false;

    public boolean isEmpty() {
        return null == imageList || imageList.isEmpty();
    }
}
