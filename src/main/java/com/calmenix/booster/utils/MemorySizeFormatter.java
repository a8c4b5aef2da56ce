/*
 * Static helpers for storage: a size formatter that splits the system's short file size into a
 * number and a unit, a request to the package manager to free app caches, and a deletion of files
 * listed as junk.
 */
package com.calmenix.booster.utils;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.text.format.Formatter;

import com.calmenix.booster.CustomApplication;
import com.calmenix.booster.model.JunkInfo;

import java.io.File;
import java.util.ArrayList;

public class MemorySizeFormatter {

    /**
     * Formats like the system's short file sizes, split at the space: 1536000 bytes gives "1.5" and "MB".
     */
    public static FormattedMemory format(Context context, long bytes) {
        String text = Formatter.formatShortFileSize(context, bytes).trim();
        // Takes the last of a plain space, a no-break space (U+00A0) and a narrow no-break space
        // (U+202F), because any of them can separate the number from the unit; the result is -1
        // when none is present.
        int space = Math.max(text.lastIndexOf(' '), Math.max(text.lastIndexOf('\u00a0'), text.lastIndexOf('\u202f')));
        // With no separator the whole text becomes the number and the unit is empty.
        return space < 0 ? new FormattedMemory(text, "") : new FormattedMemory(text.substring(0, space), text.substring(space + 1));
    }

    public static FormattedMemory formatSize(Context context, long bytes) {
        return format(context, bytes);
    }

    /**
     * Asks the system to free the caches of all apps; the observer, if any, hears when it is done.
     */
    public static void clearCache(IPackageDataObserver observer) {
        // Asks for Long.MAX_VALUE bytes, the largest amount the call can take.
        CustomApplication.getInstance().getPackageManager().freeStorageAndNotify(Long.MAX_VALUE, observer);
    }

    /**
     * Deletes the file at each item's path, then runs onDone if there is one.
     */
    public static void deleteJunk(ArrayList<JunkInfo> junkInfos, Runnable onDone) {
        for (JunkInfo info : junkInfos) {
            if (info.path != null) {
                // The boolean that delete returns is ignored, so a missing file or a non-empty
                // directory is skipped without notice and the remaining items are still processed.
                new File(info.path).delete();
            }
        }
        // onDone runs on the calling thread only after every deletion has been tried, whether or
        // not it succeeded.
        if (onDone != null) {
            onDone.run();
        }
    }
}
