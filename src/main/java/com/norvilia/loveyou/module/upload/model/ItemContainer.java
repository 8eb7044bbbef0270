/*
 * Receives progress and completion events from a list of upload items; setItems links each item
 * back to this container, so the items' updateProgress and finish calls reach onProgress and
 * onComplete.
 */
package com.norvilia.loveyou.module.upload.model;

import java.util.List;

public abstract class ItemContainer {

    private List<ItemFile> items = null ;

    public abstract void onProgress();

    public abstract void onComplete(String key);

    public void setItems(List<ItemFile> items) {

        // Old items are detached first so they stop reporting here once replaced.
        if(this.items != null && this.items.size() > 0){
            for(ItemFile item : this.items){
                item.setContainer(null);
            }
        }

        this.items = items;

        if(this.items != null && this.items.size() > 0){
            for(ItemFile item : this.items){
                item.setContainer(this);
            }
        }
    }

}
