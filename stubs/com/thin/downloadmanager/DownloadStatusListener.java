// Stand-in for ThinDownloadManager's id-based listener (com.thin.downloadmanager.DownloadStatusListener).
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
