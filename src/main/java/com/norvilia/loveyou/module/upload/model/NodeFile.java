/*
 * Groups the upload items of one node and turns their results into one node upload. The
 * constructor builds the items from the node's original photos and registers itself as their
 * container. start either reports an already created node as done or starts every item. Items call
 * onProgress, which reports a size-weighted percent, and onComplete, which counts statuses until
 * all items are done and then calls onItemsFinished to send the node or fail it. Results go to the
 * count, percent and state listeners and to the NodeContainer callback.
 */
package com.norvilia.loveyou.module.upload.model;

import android.content.Context;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.upload.controller2.NodeRequestHelper;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NodeFile extends ItemContainer {

    public interface NodePercentListener {
        void onPercent(double percent);
    }

    public interface NodeCountListener {
        void onItemCounts(int complete, int error, int total);
    }

    public interface NodeStateListener {
        void onProgressChanged();

        void onNoNode();

        void onRequestStart();

        void onFinished(boolean isOK);
    }


    private Context context ;
    private String nodeId;

    private double percent;

    private NodePercentListener percentListener;

    private NodeStateListener stateListener;

    private NodeCountListener countListener;

    private List<ItemFile> items = null ;

    /**
     * Set by NodeContainer.setNodes; it receives this node's progress and completion.
     */
    private NodeContainer completeCallback;

    /**
     * Type 1 gives a photo item. Type 2 gives a video item plus a photo item for the same native
     * id. Type 3 gives an audio item. Other types are skipped, and a null node gives an empty
     * list. Every item gets the given mode.
     */
    public static List<ItemFile> createItems(Context context, WMNode wmNode, int mode) {
        List<ItemFile> items = new ArrayList<>();

        if (wmNode == null) {
            return items;
        }

        List<Photo> list = wmNode.getOriPhotos();
        if (list != null && list.size() > 0) {
            for (Photo photo : list) {
                if (1 == photo.getType().intValue()) {
                    items.add(new PhotoItemFile(context,photo.getNative_id() , mode));
                } else if (2 == photo.getType().intValue()) {
                    items.add(new VideoUploadItem(context,photo.getNative_id(), mode));
                    items.add(new PhotoItemFile(context,photo.getNative_id(), mode));
                } else if (3 == photo.getType().intValue()) {
                    items.add(new AudioItemFile(context ,photo.getNative_id(), mode));
                }
            }
        }
        return items;
    }

    /**
     * Changed only by start and onItemsFinished.
     */
    public int status = 0 ; //{0:未进行;1:成功;-1:失败}

    @Override
    public synchronized void onProgress() {

        // The percent field is computed and stored only while a percent listener is set.
        if (percentListener != null) {

            // Example: an item of 100 bytes at 0.5 and one of 300 bytes at 1 give (50 + 300) / 400
            // = 0.875, sent as 87.5.
            double progress = 0.0 ;
            double all = 0.0 ;
            double myPercent = 0.0 ;

            //如果计算结果后的percent无法超过前面，那么返回

            for(ItemFile item : items){
                progress += item.getProgress() * (double)item.getFileSize() ;

                all += item.getFileSize();
            }


            // With no items, or with all sizes 0, the percent is 1.
            myPercent = all == 0 ? 1: progress * 1.0 / all;

            // A lower result returns from the whole method, so the state listener and
            // completeCallback are not told either.
            if(myPercent < percent){
                return ;
            }


            percent = myPercent ;

            percentListener.onPercent(percent * 100);

            Logger.logDebugTagged("NodeFile","onProgress:  progress="+progress + "  ;all="+all);

        }

        if(this.stateListener != null){
            this.stateListener.onProgressChanged();
        }

        if(this.completeCallback != null){
            completeCallback.onProgress();
        }

    }

    public synchronized void onItemsFinished(int completeCount , int totalCount){

        if(getContext() == null){
            return ;
        }

        // Refreshes the percent and the listeners once more before the final result.
        onProgress();

        // An empty node counts as complete, since 0 equals 0.
        boolean complete = completeCount == totalCount;

        if (countListener != null) {
            // Here every item that did not succeed is counted as an error.
            countListener.onItemCounts(completeCount, totalCount - completeCount, totalCount);
        }

        if (complete) {
            // The node record is looked up by nodeId and sent only when every item succeeded.
            NodeRequestHelper.uploadNode(getContext(), NodeManager.getInstance(getContext()).findWMByNativeId(nodeId), new NodeRequestHelper.UploadCallback() {
                @Override
                public void onStarted() {
                    if (stateListener != null) {
                        stateListener.onRequestStart();
                    }
                    Logger.logDebugTagged("NodeFile" , "onStartRequest");
                }

                @Override
                public void onResult(int statusCode, String msg) {
                    // Only status code 1 counts as success.
                    status = statusCode == 1 ? 1 : -1;
                    if (stateListener != null) stateListener.onFinished(statusCode == 1);
                    if (completeCallback != null) completeCallback.onComplete(nodeId);
                    Logger.logDebugTagged("NodeFile" , "onComplete: status="+statusCode + " ;msg="+msg);
                }
            });

        }else{
            // Any failed item fails the node without sending it.
            status = -1 ;
            if (stateListener != null) stateListener.onFinished(false);
            if (completeCallback != null) completeCallback.onComplete(nodeId);
        }
    }


    public NodeFile(Context context,String nodeId , int mode) {

        this.nodeId = nodeId;
        // The application context is stored, but the items are built with the context passed in.
        this.context = context.getApplicationContext() ;


        WMNode wmNode = NodeManager.getInstance(context).findWMByNativeId(nodeId);
        items = createItems(context , wmNode , mode);

        // Registers this node as each item's container, so their progress and finish calls arrive
        // here.
        this.setItems(items);


    }

    public void setCountListener(NodeCountListener listener) {
        this.countListener = listener;
    }

    public void setPercentListener(NodePercentListener listener) {
        this.percentListener = listener;
    }

    public void setStateListener(NodeStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setCompleteCallback(NodeContainer completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public synchronized void onComplete(String key) {
        int total = items.size() ;
        int complete = 0;
        int error = 0;

        for(ItemFile item : items){
            // Items with status 0 have not finished and count as neither success nor error.
            complete += item.getStatus() == 1 ? 1 : 0;
            error += item.getStatus() == -1 ? 1 : 0;
        }

        Logger.logDebugTagged("NodeFile" , "onComplete: key="+key  + ";success=" +complete  +"  ;failure="+error);

        // Waits until every item has a final status and reports only interim counts before that;
        // for example, 3 items with 1 success and 1 failure report (1, 1, 3).
        if(complete + error == total){
            onItemsFinished(complete , total) ;
        }else if (countListener != null) {
            countListener.onItemCounts(complete, error, total);
        }
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getStatus() {
        return status;
    }

    public double getPercent() {
        return percent;
    }

    public Context getContext() {
        return context;
    }

    public long getTotalSize() {

        int size = items == null ? 0 : items.size();
        long all = 0 ;
        for(int i = 0 ; i < size ; i++){
            all += items.get(i).getFileSize();
        }

        // Never below 1, so a node with no items or only zero-size files reports 1.
        return Math.max(1 , all );
    }

    public boolean isNodeCreated(){
        // A non-empty server node id means the node was created earlier.
        Node nodeDB = NodeManager.getInstance(getContext()).findByNativeId(nodeId);
        return nodeDB != null && !StringUtils.isEmptyOrNull(nodeDB.getNode_id());
    }

    public void start() {

        if (isNodeCreated()) {

            // Reports success for all items without starting them.
            percent = 1;
            status = 1;


            int total = items == null ? 0 : items.size() ;

            if (countListener != null) {
                countListener.onItemCounts(total, 0, total);
            }

            if (this.stateListener != null) {
                stateListener.onFinished(true);
            }

            if (this.completeCallback != null) {
                this.completeCallback.onComplete(nodeId);
            }

        } else {

            if (this.stateListener != null) {
                stateListener.onNoNode();
            }

            //如果items为空，直接结束。
            if(items.isEmpty()){
                onItemsFinished(0,0);
                return;
            }

            for(ItemFile item : items){
                // Items that finish inside start call onComplete synchronously during this loop.
                item.start();
            }
        }

    }


    public List<ItemFile> getItems() {
        return items;
    }
}
