/*
 * Callback contract for a download's lifecycle: start, progress updates tagged with the download
 * URL, completion with total size, and failure.
 */
package com.bralemex.canteen.canteenuser.network.update;

public interface UpdateDownloadListener {
    void onStarted();

    void onProgressChanged(int progress, String downloadUrl);

    void onFinished(float completeSize, String downloadUrl);

    void onFailure();
}
