/*
 * Plain holder for a recorded voice clip: local source, upload key, length in seconds and read
 * flag, which createAudioMessage copies field by field into an audio message.
 */
package com.dalriria.leankit.model.message.file;

public class IMAudio {
    String source;
    String key;
    /** seconds */
    int duration;
    int read;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKey() {
        return key;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRead() {
        return read;
    }
}
