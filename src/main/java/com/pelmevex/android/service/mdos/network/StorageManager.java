package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;

/** Downloads ad files to the local asset folder. */
public interface StorageManager {

    /** The asset folder's path, or "" when there is no storage. */
    String baseDir();

    File getAssetBasePath();

    void stop();

    void fetch(DownloadSet downloadSet);
}
