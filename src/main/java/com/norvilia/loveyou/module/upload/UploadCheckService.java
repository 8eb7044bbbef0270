/*
 * An Android service that resubmits locally pending nodes for upload and pulls incremental server
 * updates in a chain of batched requests. onStartCommand registers the instance with
 * UploadController, clears the pause flag and, on the cached thread pool, submits the pending
 * nodes and then starts the increment chain. Each increment response goes to IncrementHandler; a
 * new last date triggers the next request. An end marker, an empty date or an unchanged date ends
 * the chain and reports through UploadStateNotifier whether any batch advanced the date.
 * startChain checks and sets the requesting flag under chainLock, so that only one chain starts at
 * a time.
 */
package com.norvilia.loveyou.module.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Node;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.module.upload.b.UploadListenerRegistry;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UploadCheckService extends Service {
    Executor executor = Executors.newCachedThreadPool();
    private static Set<String> checkedDates = Collections.synchronizedSet(new HashSet<String>());

    /**
     * True while an increment chain is in flight; it is set by startChain and cleared when the
     * chain ends with no token, an HTTP error or a final batch.
     */
    private volatile boolean requesting = false;
    private final Object chainLock = new Object();

    /**
     * Sets requesting and returns true only if no chain was running.
     */
    private boolean startChain() {
        synchronized (chainLock) {
            if (requesting) {
                return false;
            }
            requesting = true;
            return true;
        }
    }

    /**
     * Counts the batches in the current chain that advanced the last date; it is reset to 0 before
     * each chain and tells listeners whether anything was fetched.
     */
    private int batchCount = 0;
    private void requestIncrement(final String lastDate) {
        Logger.logDebugTagged("UploadCheckService", "incrementRequest " + lastDate);
        // Without a user token no request is made; the chain ends and listeners learn whether
        // earlier batches in this chain fetched data.
        if (StringUtils.isEmptyOrNull(UserSession.getUserToken()) ) {
            requesting = false;
            UploadStateNotifier.getInstance().notifyListeners(batchCount > 0);
            return;
        }
        Params params = new Params();
        if (!StringUtils.isEmptyOrNull(lastDate)) {
            params.put("last_date", lastDate);
        }
        Logger.logDebugTagged("IncrementHandler", "upload incrementRequest: lastDate=" + lastDate);
        // Set again here for the recursive calls from onResult, which arrive without passing
        // through startChain.
        requesting = true;
        HTTP_REQUEST.INCREMENT_UPDATE.execute(params, new EmptyResponseCallback() {
            @Override
            public void onError(int status, String message) {
                requesting = false;
                // Notifies true only when an earlier batch advanced the date and the error status
                // is nonzero; a status of 0 always reports false.
                UploadStateNotifier.getInstance().notifyListeners(batchCount > 0 && status != 0);
            }

            @Override
            public void onSuccessData(JSONObject jsonObject) {
                if(getApplicationContext() == null){
                    return;
                }
                final IncrementHandler handler = new IncrementHandler(getApplicationContext());
                handler.syncFromServer(jsonObject.toString(), new IncrementHandler.SyncCallback() {
                    @Override
                    public void onResult(String resultLastDate) {
                        // The chain stops on "-1", an empty date or the date already stored. For
                        // example, with stored date D, a result of D ends the chain, while a
                        // result of E stores E, counts one batch and requests again from E. Any
                        // non-empty result that ends the chain marks the initial update finished.
                        if ("-1".equals(resultLastDate) || StringUtils.isEmptyOrNull(resultLastDate) || PublicConfig.getLastDate().equals(resultLastDate)) {
                            if (!StringUtils.isEmptyOrNull(resultLastDate)) {
                                UserSession.setInitUpdateFinish(true);
                            }
                            requesting = false;
                            UploadStateNotifier.getInstance().notifyListeners(batchCount > 0);
                        } else {
                            // more data on the server: store the new date and fetch the next batch
                            PublicConfig.setLastDate(resultLastDate);
                            batchCount++;
                            requestIncrement(resultLastDate);
                        }
                    }
                });
            }
        });


    }

    private void checkAndUpdate(){
        uploadUnsyncedNodes();
        // Pending nodes are submitted on each start, but a second increment chain is refused while
        // one is still running.
        if (startChain()) {
            batchCount = 0;
            requestIncrement(PublicConfig.getLastDate());
        }
    }

    /**
     * Synchronized, so a start-command scan and a scan queued by uploadUnsyncedNodesAsync do not
     * run at the same time.
     */
    private synchronized void uploadUnsyncedNodes() {
        List<Node> nodes = NodeManager.getInstance(getApplicationContext()).listPending();
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        Logger.logDebugTagged("UploadCheckService", "checkNode not upload size =" + nodes.size());
        // Registered upload listeners are cleared before each pending node is resubmitted at
        // priority 0 with this service as the log tag.
        UploadListenerRegistry.clearAll();
        for (Node node : nodes) {
            UploadController.submitNodeLogged(getApplicationContext(), node.getNative_id(), 0, "UploadCheckService");
        }
    }

    public void uploadUnsyncedNodesAsync(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadUnsyncedNodes();
            }
        });
    }

    public void requestIncrementAsync(){
        // The chain is claimed on the caller's thread before the task is queued, so two quick
        // calls start only one chain.
        if (startChain()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    batchCount = 0;
                    requestIncrement(PublicConfig.getLastDate());
                }
            });
        }
    }

    public class LocalBinder extends Binder {
        public UploadCheckService getService() {
            return UploadCheckService.this;
        }
    }
    private LocalBinder binder = new LocalBinder();

    /**
     * Only user type 1 asks the index endpoint whether updates exist; other users and failed
     * checks report that nothing is uploading.
     */
    public void checkServerUpdate(){
        if (UserSession.getUserType() != 1) {
            UploadStateNotifier.getInstance().notifyListeners(false);
            return;
        }
        HTTP_REQUEST.INDEX.execute(new Params(), new EmptyResponseCallback() {
            @Override
            public void onError(int i, String s) {
                UploadStateNotifier.getInstance().notifyListeners(false);
            }

            @Override
            public void onSuccessData(JSONObject jsonObject) {
                JsonWrapper jsObj = new JsonWrapper(jsonObject.toString());
                JsonWrapper dataObj = jsObj.getData();
                if (dataObj.getInt("hasUpdate") > 0) {
                    requestIncrementAsync();
                } else if (!requesting) {
                    UploadStateNotifier.getInstance().notifyListeners(false);
                }
            }
        });
    }



    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference so that UploadController no longer queues rescans on this
        // service after it is destroyed.
        UploadController.checkService = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (getApplicationContext() != null) {
            UploadController.checkService = this;
            // setPaused(false) may itself queue a pending-node scan through checkService, which is
            // why checkService is assigned first.
            UploadController.setPaused(false);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    checkAndUpdate();
                }
            });
        }
        // Not sticky: the system does not recreate the service after killing it, and the next
        // explicit start repeats the whole check.
        return START_NOT_STICKY;
    }
}
