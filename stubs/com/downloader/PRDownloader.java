// Stand-in for PRDownloader (library not served): downloads a URL into a folder over HTTP, with progress and
// completion delivered on the main thread.
package com.downloader;

import android.content.Context;

public class PRDownloader {
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
