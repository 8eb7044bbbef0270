/*
 * Turns an AudioSource into a playable local file for AudioPlayer. load plays a source that
 * already resolves to a file; otherwise startDownload checks the URL and the network, and a new
 * thread fetches remoteUrl into the source's local path. The downloading map is shared by worker
 * threads and callers and locked on itself. It holds each in-flight remote URL so isDownloading
 * can report it. The worker's results reach the listener on the main looper, as onPrepared with
 * the file path or onError with a code and text; a finished download is not played here.
 */
package com.norvilia.loveyou.module.app.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class AudioLoader {
    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static AudioLoader instance=null;
    /**
     * Keyed by remote URL, so two sources with the same URL share one entry and one isDownloading
     * answer.
     */
    private HashMap<String,Thread> downloading=new HashMap<>();
    private AudioLoader(){

    }

    public static synchronized AudioLoader getInstance(){
        if(instance == null){
            synchronized (AudioLoader.class){
                if(instance == null){
                    instance = new AudioLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Worker results are posted to the main looper, so the listener runs on the UI thread; a null
     * listener is skipped.
     */
    private void notifyError(final AudioPlayer.PlayerListener listener,final int code,final String text){
        if(listener!=null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(code,text);
                }
            });
        }
    }

    private void notifySuccess(final AudioPlayer.PlayerListener listener,final String path){
        if(listener!=null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepared(path);
                }
            });
        }
    }

    /**
     * Failures found before any thread starts call the listener directly on the caller's thread,
     * not through the main looper. These are an empty URL (code 0) and no network (code -1).
     */
    private void startDownload(final AudioSource source, final AudioPlayer.PlayerListener listener){
        if(StringUtils.isEmptyOrNull(source.getRemoteUrl())){
            if(listener!=null){
                listener.onError(0,"地址为空");
            }
        }else {
            if(!NetworkUtils.isNetworkAvailable(AppConfig.appContext)){
                if(listener!=null){
                    listener.onError(-1,"请检查网络");
                }
                return;
            }
            new Thread(){
                @Override
                public void run() {
                    // Registered from the worker thread. isDownloading is true from here until
                    // success or a failure removes the entry.
                    synchronized (downloading) { downloading.put(source.getRemoteUrl(),this); }
                    try {
                        download(source,listener);
                    } catch (IOException e) {
                        notifyError(listener,1,"获取失败");
                        synchronized (downloading) { downloading.remove(source.getRemoteUrl()); }
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Streams the response into localPath in 1 KB chunks, creating the file if needed and
     * overwriting what it held. A content length of 0 or less, including an unknown length
     * reported as -1, is treated as failure: the entry is removed and error 1 is posted.
     */
    private void download(AudioSource source, AudioPlayer.PlayerListener listener) throws IOException {
        if(source!=null && !StringUtils.isEmptyOrNull(source.getRemoteUrl())){
            URL url = new URL(source.getRemoteUrl());
            URLConnection conn = url.openConnection();
            if(conn==null){
                notifyError(listener,-2,"获取失败");
                return;
            }
            conn.connect();
            InputStream stream = conn.getInputStream();
            try {
            int length = conn.getContentLength();
            if(stream!=null && length>0){
                File f = new File(source.getLocalPath());
                if(!f.exists()){
                    f.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                int ch=-1;
                try {
                while ((ch=stream.read(buf))!=-1){
                    fos.write(buf,0,ch);
                }
                } finally {
                    fos.close();
                }
                // The entry is removed before onPrepared is posted, so a listener that checks
                // isDownloading sees false.
                synchronized (downloading) { downloading.remove(source.getRemoteUrl()); }
                notifySuccess(listener,f.getPath());
                try {
                    stream.close();
                }catch (Exception e){
                    Log.e("AudioLoader","error: "+e.getMessage(), e);
                }
            }else{
                synchronized (downloading) { downloading.remove(source.getRemoteUrl()); }
                notifyError(listener,1,"获取失败");
            }
            } finally {
                if(stream!=null){
                    try {
                        stream.close();
                    }catch (Exception e){
                        Log.e("AudioLoader","error: "+e.getMessage(), e);
                    }
                }
            }
        }else{
            notifyError(listener,1,"获取失败");
        }
    }

    /**
     * A source whose getSource names an existing file is played at once. Only a source with no
     * local file goes to startDownload, and its listener then gets onPrepared with the downloaded
     * path rather than playback.
     */
    public void load(AudioSource source, final AudioPlayer.PlayerListener listener){
        // A cached source is played from its file, with no download.
        if(isCached(source)){
            AudioPlayer.play(source.getSource(),listener);
            return;
        }
        if(!StringUtils.isEmptyOrNull(source.getSource())){
            AudioPlayer.play(source.getSource(),listener);
        }else{
            startDownload(source,listener);
        }

    }

    public boolean isDownloading(AudioSource path){
        synchronized (downloading) { return downloading.get(path.getRemoteUrl())!=null; }
    }

    /**
     * True when either the source address or the local download path exists on disk, as resolved
     * by AudioSource.getSource.
     */
    public boolean isCached(AudioSource path){
        return FileCacheManager.fileExists(path.getSource());
    }

    /**
     * Deletes whichever file getSource resolves to, the source address first, so when both exist
     * the local copy remains.
     */
    public void clearCache(AudioSource path){
        FileCacheManager.getInstance(AppConfig.appContext).deleteFile(path.getSource());
    }
}
