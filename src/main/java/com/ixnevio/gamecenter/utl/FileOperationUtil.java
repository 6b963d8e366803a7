package com.ixnevio.gamecenter.utl;

import java.io.File;

/**
 * Deletes a directory tree off the main thread.
 */
public class FileOperationUtil {

    public interface DeleteCallback {
        void finish(boolean isSuccess);
    }

    /**
     * Deletes path and all below it on a new thread, then reports whether path is gone.
     */
    public static void deleteDirectory(final String path, final DeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                delete(file);
                callback.finish(!file.exists());
            }
        }).start();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
