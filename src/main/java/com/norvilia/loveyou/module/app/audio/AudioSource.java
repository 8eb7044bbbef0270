/*
 * Describes one audio clip by three locations: an original source address, a local cache path and
 * a remote URL. It also resolves which of them to use.
 */
package com.norvilia.loveyou.module.app.audio;

import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.File;

public class AudioSource {

    private String sourceAddr;
    private String localPath;
    private String remoteUrl;

    /**
     * localPath and remoteUrl both derive from the photo's video key, so two photos with the same
     * key share one cached file.
     */
    public static AudioSource fromPhoto(Photo photo){
        AudioSource source = new AudioSource();
        source.sourceAddr=photo.getSource_addr();
        // For video key k1 this is audiosDir + "/AUD_k1.mp3".
        source.localPath= FileCacheManager.getInstance(AppConfig.appContext).getAudiosDir()+File.separator+"AUD_"+photo.getVideo_key()+".mp3";
        source.remoteUrl = ApiConfig.QiNiu_Header+photo.getVideo_key();
        return source;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Prefers sourceAddr, then localPath, and returns an empty string when neither file exists.
     */
    public String getSource(){
        if(FileCacheManager.fileExists(sourceAddr)){
            return sourceAddr;
        }
        if(FileCacheManager.fileExists(localPath)){
            return localPath;
        }

        return "";
    }

    /**
     * Falls back to localPath when no file exists yet, which is where AudioLoader writes a
     * download.
     */
    public String getPlayPath(){
        return StringUtils.isEmptyOrNull(getSource())?getLocalPath():getSource();
    }
}
