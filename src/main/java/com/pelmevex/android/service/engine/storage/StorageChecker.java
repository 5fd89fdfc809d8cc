/*
 * Reports whether external storage is mounted, by delegating to Utils.isSdCardPresent.
 */
package com.pelmevex.android.service.engine.storage;

import com.pelmevex.android.service.mdos.local.Utils;

public class StorageChecker {

    public static boolean isStorageMounted() {
        return Utils.isSdCardPresent();
    }
}
