/*
 * Keeps one Volley RequestQueue for the process, created lazily from the application context by
 * whichever method is called first.
 */
package com.calmenix.booster.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtils {
    private static RequestQueue requestQueue;

    public static void initRequestQueue(@NonNull final Context context){
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Once the queue exists, every call returns that same queue.
     */
    public static RequestQueue getRequestQueue(@NonNull final Context context){
        if(requestQueue == null){
            initRequestQueue(context);
        }
        return requestQueue;
    }
}
