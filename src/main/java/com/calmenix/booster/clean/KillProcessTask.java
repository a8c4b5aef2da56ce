package com.calmenix.booster.clean;

import android.content.Context;
import android.os.AsyncTask;

import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.utils.memory.ProcessScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Kills each listed package off the main thread. The result is false when the list is empty or a
 * package could not be killed.
 */
public class KillProcessTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private List<AppProcessInfo> processes = new ArrayList<>();

    /**
     * Copies the given list, so later changes to the caller's list don't change what is killed. A
     * null list counts as empty.
     */
    public KillProcessTask(List<AppProcessInfo> killes, Context context) {
        if (killes != null) {
            processes.addAll(killes);
        }
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (processes == null || processes.size() == 0) {
            return false;
        }
        // A package that fails does not stop the others, and makes the result false.
        boolean killedAll = true;
        for (AppProcessInfo killing : processes) {
            try {
                ProcessScanner.killProcess(killing.packageName, context);
            } catch (Exception e) {
                killedAll = false;
            }
        }
        return killedAll;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (processes != null) {
            processes.clear();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
