/*
 * Stand-in for the czt MP3 recorder (JitPack library with native LAME, served by no registry here).
 * There is no microphone: start() creates the target file and stop() fills it with silence, one
 * MPEG-1 Layer III frame (128 kbps, 44.1 kHz, mono, 26 ms) per 26 ms recorded, as a recorder in a
 * quiet room would.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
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
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        if (out == null) return;
        try {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC0;
            for (long i = Math.max(1, (System.currentTimeMillis() - startedAt) / 26); i > 0; i--) {
                out.write(frame);
            }
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        out = null;
    }
}
