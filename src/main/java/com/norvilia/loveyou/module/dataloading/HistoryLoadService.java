/*
 * Runs a paged incremental import. Each intent stores its lastDate in PublicConfig and requests
 * INCREMENT_UPDATE. Each accepted response goes through IncrementHandler, whose returned date is
 * saved and used for the next request, until the handler returns an empty or "-1" date. Progress
 * and final status go to the ProgressListener that the bound activity sets through LocalBinder.
 * Status 1 means the pages ended; status 0 means a request, the first response or a handler step
 * failed.
 */
package com.norvilia.loveyou.module.dataloading;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

public class HistoryLoadService extends IntentService {
    private LocalBinder binder = new LocalBinder();
    /**
     * Stays null until the bound activity sets it, and every call site checks for null.
     */
    private ProgressListener progressListener;
    /**
     * Set in onDestroy and checked only when a successful response arrives, which is then ignored.
     */
    private boolean destroyed = false;
    /**
     * Date of the first processed page as a timestamp. It stays 0 until a page has gone through
     * the handler, which is how onSuccessData tells the first response from later ones.
     */
    private long lastTimestamp = 0;

    public HistoryLoadService() {
        super("HistoryLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String lastDate = intent.getStringExtra("lastDate");
        // Saved before requesting, so a retry can resume from this date even if the very first
        // page fails.
        PublicConfig.setLastDate(lastDate);
        requestIncrementalUpdate(lastDate);
    }

    private void requestIncrementalUpdate(String lastDate) {
        Params params = new Params();
        if(!StringUtils.isEmptyOrNull(lastDate)) {
            //最后同步时间,第一次进入app,为空
            params.put("last_date", lastDate);
        }
           HTTP_REQUEST.INCREMENT_UPDATE.execute(params, new EmptyResponseCallback() {

            @Override
            public void onError(int code, String resultMsg) {
                // Besides the toast, a failed request reports status 0 so the activity can offer
                // retry.
                ToastUtils.showToast(resultMsg);
                if (progressListener != null) {
                    progressListener.onStatus(0);
                }
            }

            @Override
            public void onSuccessData(final JSONObject data) {
                if (destroyed)
                    return;
                JsonWrapper jsonWrapper = new JsonWrapper(data.toString());
                String lastDate = jsonWrapper.getData().getString("lastDate");
                // An empty or "-1" lastDate in the first response counts as failure; on a later
                // page it goes to the handler, which reports the end of the data.
                if(lastTimestamp != 0 || (!StringUtils.isEmptyOrNull(lastDate) && !"-1".equals(lastDate))){
                    processHistoryResponse(data.toString());
                }else{
                    if (progressListener != null) {
                        progressListener.onStatus(0);
                    }
                }
            }
        });
    }


    /**
     * 处理返回的增量更新详情
     */
    private void processHistoryResponse(String response) {
        RequestParams params = new RequestParams();
        params.put("response", response);
        IncrementHandler incrementHandler = new IncrementHandler(getApplicationContext());
        incrementHandler.handleSyncResponse(params, new ResultCallback() {
            @Override
            public void onResult(int status, Object... datas) {
                // Success needs status 1 and at least one value; datas[0] is the next page's
                // lastDate.
                if (status == 1 && datas != null && datas.length > 0) {
                    String lastDate = (String) datas[0];
                    if(!StringUtils.isEmptyOrNull(lastDate) && !"-1".equals(lastDate)) {
                        if (lastTimestamp == 0) {
                            // The first usable page fixes the baseline that later deltas are
                            // measured from.
                            lastTimestamp = DateUtils2.parseTimestamp(lastDate);
                        }
                        long currentTimestamp = DateUtils2.parseTimestamp(lastDate);
                        // Delta is the share of time from the baseline to now that the current
                        // page has reached, on a 0–400 scale. With a baseline of 1000, a page date
                        // of 3000 and now at 5000, delta is 400 * 2000 / 4000 = 200. The first
                        // page gives 0 because its date equals the baseline.
                        int delta = (int) (400.0F * (currentTimestamp - lastTimestamp) / (System.currentTimeMillis() - lastTimestamp));
                        delta = Math.max(delta, 0);
                        delta = Math.min(delta, 400);
                        if (progressListener != null) {
                            progressListener.onProgress(delta);
                        }
                        // Saving each page's date lets a retry from the activity resume after the
                        // last completed page.
                        PublicConfig.setLastDate(lastDate);
                        // The next page is requested from inside this callback, so pages are
                        // fetched one after another.
                        requestIncrementalUpdate(lastDate);
                    }else{
                        if (progressListener != null) {
                            // An empty or "-1" date from the handler marks the end of the data and
                            // is reported as success.
                            progressListener.onStatus(1);
                        }
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onStatus(0);
                    }
                }
            }
        });
    }

    public void setProgressListener(ProgressListener l) {
        progressListener = l;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public interface ProgressListener {
        void onProgress(int delta);

        void onStatus(int status);
    }

    public class LocalBinder extends Binder {
        /**
         * Hands out the running service instance so the activity can call setProgressListener on
         * it directly.
         */
        public HistoryLoadService getService() {
            return HistoryLoadService.this;
        }
    }
}
