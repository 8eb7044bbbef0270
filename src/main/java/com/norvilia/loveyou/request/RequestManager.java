/*
 * Routes each NATIVE_REQUEST constant to a newly created handler built on the stored Application
 * context and runs its operation with the given params and callback. init must run first, or every
 * handler is built with a null context. An unknown constant, or any exception thrown synchronously
 * by a handler, ends in status 0 on the callback.
 */
package com.norvilia.loveyou.request;

import android.app.Application;
import android.content.Context;

import com.norvilia.loveyou.handler.ImageImportHandler;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.handler.LocalNodeHandler;
import com.norvilia.loveyou.handler.NodeDetailHandler;

public class RequestManager {


    private Context context;
    private static RequestManager instance = null;

    /**
     * Lazily creates the single instance; the second check inside the lock stops two threads that
     * both passed the first check from each constructing one.
     */
    public static RequestManager getInstance(){
        if(instance == null){
            synchronized (RequestManager.class){
                if(instance == null)instance = new RequestManager();
            }
        }
        return instance;
    }

    /**
     * Stores the Application rather than an Activity, so handlers never hold a screen's context.
     */
    public static void init(Application application){
        getInstance().context = application;
    }


    public void dispatch(NATIVE_REQUEST request,RequestParams params,ResultCallback callback){
        try {
            switch (request) {
                case IMPORT_PHOTO:
                    new ImageImportHandler(context).importImages(params, callback);
                    break;
                case TIMELINE_DETAIL:
                    new NodeDetailHandler(context).loadNodeDetail(params, callback);
                    break;
                case NODE_BUILD:
                    new LocalNodeHandler(context).saveLocalNode(params, callback);
                    break;
                case INCREMENT_UPDATE:
                    new IncrementHandler(context).handleSyncResponse(params,callback);
                    break;
                // Reached only by a constant that has no case above.
                default:
                    if(callback!=null)callback.notifyResult(0);
                    break;
            }
        }catch (Exception e){
            // A null request also lands here, since switching on it throws.
            if(callback!=null)callback.notifyResult(0);
            e.printStackTrace();
        }
    }


}
