/*
 * Stand-in for the czt MP3 recorder (JitPack library with native LAME, served by no registry here).
 * There is no microphone: start() creates the target file and stop() closes it, leaving an empty
 * clip where a real recording would be.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private final File file;
    private FileOutputStream out;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        out = new FileOutputStream(file);
    }

    public void stop() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        out = null;
    }
}
