// Stand-in for PRDownloader's Progress (library not served): bytes received so far and the total (-1 when unknown).
package com.downloader;

public class Progress {
    public final long currentBytes, totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
