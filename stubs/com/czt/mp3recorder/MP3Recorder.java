/*
 * Stand-in for the czt MP3 recorder (JitPack library with native LAME, served by no registry here).
 * There is no microphone: it records silence. start() creates the target file and stop() writes one
 * silent MP3 frame (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, 26 ms) per 26 ms recorded, then closes it.
 */
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final int FRAME_BYTES = 417, FRAME_MILLIS = 26;
    private final File file;
    private FileOutputStream out;
    private long startedAt;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        out = new FileOutputStream(file);
        startedAt = SystemClock.uptimeMillis();
    }

    public void stop() {
        if (out == null) return;
        try {
            byte[] frame = new byte[FRAME_BYTES];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC4;
            for (long t = 0; t == 0 || t < SystemClock.uptimeMillis() - startedAt; t += FRAME_MILLIS) out.write(frame);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        out = null;
    }
}
