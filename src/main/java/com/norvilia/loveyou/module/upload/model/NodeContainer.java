/*
 * Receives progress and completion from a list of NodeFile instances, in the same way
 * ItemContainer does for items: setNodes registers this container as each node's completeCallback,
 * so node progress and final results reach onProgress and onComplete.
 */
package com.norvilia.loveyou.module.upload.model;

import java.util.List;

public abstract class NodeContainer {

    private List<NodeFile> nodes = null ;

    public abstract void onProgress();

    public abstract void onComplete(String key);

    public void setNodes(List<NodeFile> nodes) {

        // Old nodes are detached first so they stop reporting here.
        if(this.nodes != null && this.nodes.size() > 0){
            for(NodeFile item : this.nodes){
                item.setCompleteCallback(null);
            }
        }

        this.nodes = nodes;

        if(this.nodes != null && this.nodes.size() > 0){
            for(NodeFile item : this.nodes){
                item.setCompleteCallback(this);
            }
        }
    }


}
