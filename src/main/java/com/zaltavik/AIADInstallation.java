/*
 * Keeps one random UUID for each app installation in a file under the app's private files
 * directory, and caches it in a static field after the first successful read. id() writes a new
 * UUID when the file is missing or empty, then reads it back, so the cache matches the disk. id()
 * is synchronized on the class, and file reads and writes also hold LOCK. If any step throws, id()
 * returns the cached value, which is null until a read succeeds.
 */
package com.zaltavik;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * for unique id of application.
 */
class AIADInstallation {

    public static final String INSTALLATION = "AIAD_INSTALLATION";
    public static final Object LOCK = new Object();
    private static String sID = null;

    private AIADInstallation() {
        // no instance.
    }

    public synchronized static String id(Context context) {
        if (sID != null) {
            return sID;
        }
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists() || installation.length() == 0) {
                writeInstallationFile(installation);
            }
            sID = readInstallationFile(installation);
        } catch (Exception e) {
            // can't work.
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        synchronized (LOCK) {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        }
    }

    private static void writeInstallationFile(File installation)
            throws IOException {
        synchronized (LOCK) {
            FileOutputStream out = new FileOutputStream(installation);
            String id = UUID.randomUUID().toString();
            try {
                out.write(id.getBytes());
            } finally {
                out.close();
            }
        }
    }

}
