package com.pelmevex.android.workflow;

/** A file to download: from url to the local path file; size in bytes, 0 when not known. */
public class DownloadItem {

    public final String url;
    public final String file;
    public final long size;

    public DownloadItem(String url, String file, long size) {
        this.url = url;
        this.file = file;
        this.size = size;
    }
}
