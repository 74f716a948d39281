// Stand-in for PRDownloader's PRDownloaderConfig (library not served): the connect and read timeouts in ms.
package com.downloader;

public class PRDownloaderConfig {
    final int readTimeout, connectTimeout;

    private PRDownloaderConfig(Builder builder) {
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unlike the library's builder, this one has no setDatabaseEnabled or setUserAgent.
     */
    public static class Builder {
        private int readTimeout = 20_000, connectTimeout = 20_000;

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
