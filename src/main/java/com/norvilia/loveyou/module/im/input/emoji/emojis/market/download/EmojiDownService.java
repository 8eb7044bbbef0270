/*
 * Downloads and installs one sticker pack per intent on the IntentService worker thread, and
 * reports each status change to the main thread. onHandleIntent reads the url and name extras and
 * calls download. download streams the file into a temp file, moves it onto the pack path and
 * installs it. Every report goes through notifyStatus, which posts a copy of the task's Data to
 * the main-looper handler that updates EmojiDownloadManager. The static downloadTasks map is keyed
 * by URL and locked on itself.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalriria.dblib.util.Utils;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.module.app.storage.ImageStorage;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * 表情包下载服务
 * 状态: 0 等待, 1 下载中, 2 失败, 3 已下载, 4 已安装
 */
public class EmojiDownService extends IntentService {

    /**
     * Holds each task's live, mutable Data. An entry leaves the map only on status 4, so a failed
     * task stays here with status 2 until removeTask is called.
     */
    public static HashMap<String, Data> downloadTasks = new HashMap<>();
    /**
     * Runs on the main thread. On status 4 or 2 it drops any messages still queued after this one.
     * Only status 4 broadcasts the emoji refresh and clears the map entry.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Data data = (Data) msg.obj;
                    EmojiDownloadManager.getInstance().updateStatus(data);
                    Logger.d("EmojiDownTask", "data:" + data);
                    if (data.status == 4) {
                        sendBroadcast(new Intent("ACTION_REFRESH_EMOJI"));
                    }
                    if (data.status == 4 || data.status == 2) {
                        handler.removeCallbacksAndMessages(null);
                        if (data.status == 4) {
                            synchronized (downloadTasks) {
                                downloadTasks.remove(data.url);
                            }
                        }
                    }
                    break;
            }

        }
    };

    public EmojiDownService() {
        super("EmojiDownTask");
    }

    public static Data getTask(String key) {
        synchronized (downloadTasks) {
            return downloadTasks.get(key);
        }
    }

    private void download(String pkgName, String url) {
        String path = EmojiDownloadState.getFilePath(pkgName);
        // An empty path reports failure with a fresh Data whose url is null, and returns before
        // the try, so the finally block never runs.
        if (StringUtils.isEmpty(path)) {
            notifyStatus(2, new Data());
            return;
        }
        File destFile = new File(path);
        // Clears any earlier file at the pack path before the new download.
        if (destFile.isFile() && destFile.exists()) {
            destFile.delete();
        }
        Data data = new Data();
        data.progress = 0;
        data.status = 0;
        data.url = url;
        synchronized (downloadTasks) {
            downloadTasks.put(url, data);
        }
        notifyStatus(1, data);
        InputStream in = null;
        OutputStream out = null;
        File tmpFile = null;
        HttpURLConnection connection = null;
        try {

            // Writing to a uniquely named temp file in the image cache keeps a partial download
            // away from the pack path.
            tmpFile = File.createTempFile(UUID.randomUUID().toString(), ".tmp", new File(ImageStorage.getInstance().getCacheDir()));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int max = connection.getContentLength();
            in = connection.getInputStream();
            out = new BufferedOutputStream(new FileOutputStream(tmpFile));
            byte[] b = new byte[1024];
            int percent = 0;
            int progress = 0;
            int length = 0;

            while ((length = in.read(b)) != -1) {
                out.write(b, 0, length);
                progress += length;
                // 每增加一个百分点通知一次
                if ((percent == 0) || (max > 0 && (long) progress * 100 / max - 1 >= percent)) {
                    percent++;
                    data.progress = percent;
                    notifyStatus(1, data);
                }
            }
            in.close();
            out.flush();
            out.close();
            connection.disconnect();

            if (!tmpFile.renameTo(destFile)) {
                throw new IOException("rename failed: " + destFile);
            }
            // Nulling tmpFile stops the finally block from deleting anything after a successful
            // move.
            tmpFile = null;
            notifyStatus(3, data);
            EmojiInstaller.install(path, EmojiDownloadState.getInstallDir(pkgName));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The final status comes from whether the pack ended up installed, not from whether an
            // exception was thrown. A download that succeeds but fails to install still reports 2.
            if (EmojiDownloadState.isInstalled(pkgName)) {
                notifyStatus(4, data);
            } else {
                notifyStatus(2, data);
            }
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (tmpFile != null) {
                    tmpFile.delete();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static Data removeTask(String key) {
        synchronized (downloadTasks) {
            return downloadTasks.remove(key);
        }
    }

    /**
     * Sets the status on the shared Data, then posts a clone, so the main thread reads a snapshot
     * that later progress updates cannot change.
     */
    public void notifyStatus(int status, Data data) {
        data.status = status;
        Message message = Message.obtain();
        message.obj = data.clone();
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final String url = intent.getStringExtra("url");
        final String name = intent.getStringExtra("name");
        if (StringUtils.isEmpty(url)) {
            notifyStatus(2, new Data());
            return;
        }
        download(name, url);
    }

    public static class Data implements Serializable, Cloneable {
        public String url;
        public int progress;
        public int status;

        @Override
        public Data clone() {
            Data data = null;
            try {
                data = (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public String toString() {
            return Utils.toStringDo(this);
        }
    }
}
