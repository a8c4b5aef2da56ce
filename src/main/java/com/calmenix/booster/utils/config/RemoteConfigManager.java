/*
 * Downloads a JSON config at most once every two hours, keeps its values in one shared instance
 * and pushes the locker switches into preferences. fetchRemoteConfig runs the whole pipeline: it
 * parses the fields, rebuilds the sorted ad weight list, applies the locker flags and only then
 * records the fetch time. getLockerType reads the threshold from the last successful parse in this
 * process.
 */
package com.calmenix.booster.utils.config;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {

    private Context appContext;
    private static RemoteConfigManager instance;
    //从远端配置文件获取的数据,-1标志无效，1开启，0关闭
    private boolean simpleLockerEnabled;
    private boolean batteryLockEnabled;
    private int status = 0;   //接口返回状态
    /**
     * -1 means the server forces nothing; 0 forces the switch off, and any other value forces it
     * on.
     */
    private int simpleLockerFlag = -1;
    private int batteryLockFlag = -1;
    /**
     * Stays 0 until a fetch succeeds in this process, so getLockerType uses 0 until then.
     */
    private int lockerThreshold = 0;

    private List<AdWeight> adList = new ArrayList<>();

    class AdWeight {

        public AdWeight(String name, int prob) {
            this.name = name;
            this.prob = prob;
        }
        private String name;
        private int prob;
        public String getName() {
            return name;
        }

        public int getProb() {
            return prob;
        }

        @Override
        public String toString() {
            return getName() + " prob:" + getProb();
        }
    }


    private RemoteConfigManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first call creates the instance and keeps its application context; the context passed to
     * any later call is ignored.
     */
    public static RemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfigManager(context);
        }
        return instance;
    }

    /**
     * Entries with prob equal to -1 are dropped, and the rest are sorted from lowest to highest
     * prob. Because the list is cleared first, an entry without name or prob stops the loop and
     * leaves only the entries added before it, unsorted.
     */
    private void parseAds(JSONArray ads) {
        if (ads == null) {
            return;
        }
        try {
            adList.clear();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject obj = ads.getJSONObject(i);
                String name = obj.getString("name");
                int prob = obj.getInt("prob");
                if (prob != -1) {
                    adList.add(new AdWeight(name, prob));
                }
            }
            //sort from min prob to max prob
            Collections.sort(adList, new Comparator<AdWeight>() {
                @Override
                public int compare(AdWeight o1, AdWeight o2) {
                    return o1.getProb() - o2.getProb();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean shouldFetchConfig() {
        long savedTime = PreferenceHelper.getLong(appContext, "fetch_remote_config_time", -1L);
        // The interval is 2 × 60 × 60 × 1000 = 7,200,000 ms, that is two hours. -1 means no fetch
        // has ever completed.
        return savedTime == -1 || (System.currentTimeMillis() - savedTime >= 2 * 60 * 60 * 1000);
    }

    private void saveFetchTime() {
        PreferenceHelper.putValue(appContext, "fetch_remote_config_time", System.currentTimeMillis());
    }


    /**
     * A forced flag overwrites the stored switch either way. Without one, the plain remote boolean
     * can only turn a switch on and never turns it off, so a locker the user has enabled stays
     * enabled.
     */
    private void applyLockerSettings() {
        boolean settingBatteryLockEnabled = PrefUtils.getBoolean(appContext, "settings_battery_lock_key", false);
        boolean settingSimpleLockerEnabled = PrefUtils.getBoolean(appContext, "simple_locker_open_key", false);
        if (batteryLockFlag != -1) {
            PrefUtils.putBoolean(appContext, "settings_battery_lock_key", batteryLockFlag == 0 ? false : true);
        } else {
            if (!settingBatteryLockEnabled && this.batteryLockEnabled) {
                PrefUtils.putBoolean(appContext, "settings_battery_lock_key", this.batteryLockEnabled);
            }
        }

        if (simpleLockerFlag != -1) {
            PrefUtils.putBoolean(appContext, "simple_locker_open_key", simpleLockerFlag == 0 ? false : true);
        } else {
            if(!settingSimpleLockerEnabled && this.simpleLockerEnabled) {
                PrefUtils.putBoolean(appContext, "simple_locker_open_key", this.simpleLockerEnabled);
            }
        }
    }

    public int getLockerType() {
        int type = 0;

        int ran = PreferenceHelper.getInt(appContext, "locker_random_num", -1);
        if(ran == -1) {
            // Math.random() * 10 truncated to an int gives 0 to 9. The value is stored, so an
            // install keeps the same number across launches.
            ran = (int) (Math.random() * 10);
            PreferenceHelper.putValue(appContext, "locker_random_num", ran);
        }
        // For example, with threshold 0 only the number 0 gives type 1, so about 1 in 10 installs;
        // with threshold 3 the numbers 0 to 3 do, so about 4 in 10.
        if (ran <= lockerThreshold) {
            type = 1;
        }
        Log.d("RemoteConfigManager", "getLockerType: " + type + " randomNum:" + ran);
        return type;
    }

    public void fetchRemoteConfig() {

        if(!shouldFetchConfig()){
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject config) {
                Log.d("Launcherxxx", "success download remote config file, content:" + config);
                // Any missing key throws before the fetch time is saved, so a partial parse is
                // retried on the next call. Fields read before the missing key keep their new
                // values.
                try {
                    status = config.getInt("status");
                    batteryLockEnabled = config.getBoolean("bl");
                    simpleLockerEnabled = config.getBoolean("sl");
                    batteryLockFlag = config.getInt("fbl");
                    simpleLockerFlag = config.getInt("fsl");
                    lockerThreshold = config.getInt("locker_t_n");

                    JSONArray ads = config.getJSONArray("ads");
                    parseAds(ads);
                    applyLockerSettings();
                    //成功后保存当前获取配置的时间
                    saveFetchTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RemoteConfigManager", "fail donwload remote config file:" + error.getMessage());
            }
        };

        RequestQueue requestQueue = VolleyUtils.getRequestQueue(appContext);
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject(params);
        // A system property can replace the default config address, and the body is an empty JSON
        // object.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, System.getProperty("booster.config.url", "http://update.config-host.example:3001/config/v2/?themeId=mtb"), jsonObject, listener, errorListener);
        requestQueue.add(jsonRequest);
    }

}
