/*
 * A singleton that keeps the state of an in-progress download, its file name and the count of
 * bytes written, in the default MMKV store so that it survives restarts.
 */
package app.update.stats;

import com.tencent.mmkv.MMKV;

public class DownloadPrefs {

    private static DownloadPrefs instance;

    public static DownloadPrefs getInstance() {
        if (instance == null) {
            synchronized (DownloadPrefs.class) {
                if (instance == null) {
                    instance = new DownloadPrefs();
                }
            }
        }
        return instance;
    }

    public void saveDownloadLength(long length) {
        MMKV.defaultMMKV().encode("update_download_length", length);
    }

    public long getDownloadLength() {
        return MMKV.defaultMMKV().decodeLong("update_download_length", 0);
    }

    public void clearDownloadState() {
        saveDownloadFileName("");
        saveDownloadLength(0);
    }

    public String getDownloadFileName() {
        return MMKV.defaultMMKV().decodeString("update_download_file_name", "");
    }

    /**
     * Storing a name always zeroes the length, so callers must save the name before any length.
     */
    public void saveDownloadFileName(String name) {
        MMKV.defaultMMKV().encode("update_download_file_name", name);
        saveDownloadLength(0);
    }
}
