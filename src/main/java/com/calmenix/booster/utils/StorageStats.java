/*
 * Takes a one-time snapshot of block counts for the system root partition and, when mounted, the
 * primary external storage, and reports their combined total and used bytes. The constructor reads
 * both volumes, so the values never refresh; a new instance gives current figures. When external
 * storage is not mounted, its fields stay 0 and the totals cover only the root partition.
 */
package com.calmenix.booster.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageStats {
    private long rootBlockSize;
    private long rootBlockCount;
    private long rootAvailableBlocks;
    private long externalBlockCount;
    private long externalBlockSize;
    private long externalAvailableBlocks;

    public StorageStats() {
        readRootStorage();
        readExternalStorage();
    }

    @SuppressWarnings({"deprecation", "NullableProblems"})
    private void readExternalStorage() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // From API 18 the long getters are used; older releases use the int getters, widened
            // to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                externalBlockSize = stat.getBlockSizeLong();
                externalBlockCount = stat.getBlockCountLong();
                externalAvailableBlocks = stat.getAvailableBlocksLong();
            } else {
                externalBlockSize = stat.getBlockSize();
                externalBlockCount = stat.getBlockCount();
                externalAvailableBlocks = stat.getAvailableBlocks();
            }
        }
    }

    @SuppressWarnings({"deprecation", "NullableProblems"})
    private void readRootStorage() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Same version split as for external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rootBlockSize = stat.getBlockSizeLong();
            rootBlockCount = stat.getBlockCountLong();
            rootAvailableBlocks = stat.getAvailableBlocksLong();
        } else {
            rootBlockSize = stat.getBlockSize();
            rootBlockCount = stat.getBlockCount();
            rootAvailableBlocks = stat.getAvailableBlocks();
        }
    }

    public long getTotalBytes() {
        // Block size times block count for each volume; e.g. 4096-byte blocks times 1000 blocks is
        // 4096000 bytes.
        long rootBytes = rootBlockSize * rootBlockCount;
        long externalBytes = externalBlockSize * externalBlockCount;
        return rootBytes + externalBytes;
    }

    public long getUsedBytes() {
        // Used blocks are the total minus the available blocks, where available means blocks free
        // to apps.
        long rootUsedBytes = rootBlockSize * (rootBlockCount - rootAvailableBlocks);
        long externalUsedBytes = externalBlockSize * (externalBlockCount - externalAvailableBlocks);
        return rootUsedBytes + externalUsedBytes;
    }
}
