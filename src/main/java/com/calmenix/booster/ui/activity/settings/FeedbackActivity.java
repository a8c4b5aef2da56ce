/*
 * A feedback form that posts the user's message and optional email as JSON, together with device
 * and app details. Typing enables the submit button only while the message is not empty. A click
 * logs analytics events, shows a shared progress dialog and sends a Volley request. On success the
 * page shows a toast and closes. On failure it shows a toast and stays open, so the user can
 * resend. buildParams depends on feedbackUrl, which submitFeedback sets first.
 */
package com.calmenix.booster.ui.activity.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.ui.activity.BaseActivity;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.calmenix.booster.utils.VolleyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {


    private EditText feedbackInfo;
    private EditText emailInput;
    private TextView submitButton;
    /**
     * Set on each submit and read by buildUrlInfo, which prefixes the query string with it.
     */
    private String feedbackUrl;

    // 反馈相关变量
    private   TelephonyManager telephonyManager;
    private PackageInfo packageInfo;
    private  int versionCode;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;


    /**
     * 启动FeedbackActivity，在新的Task中启动
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, FeedbackActivity.class);
            // NEW_TASK lets a non-Activity context start this page. Any failure to start it is
            // caught and printed rather than thrown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void  bindViews(){
        feedbackInfo = (EditText) findViewById(R.id.feedback_info);
        emailInput = (EditText) findViewById(R.id.feedback_email);
        submitButton = (TextView) this.findViewById(R.id.feedback_submit);
        feedbackInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit: the button is enabled, then disabled again if the
                // message is empty, so clearing the text turns submit off.
                submitButton.setEnabled(true);
                if (TextUtils.isEmpty(feedbackInfo.getText())) {
                    submitButton.setEnabled(false);
                }
            }
        });
        submitButton.setOnClickListener(this);
    }

    private void submitFeedback() {
        // Must run before buildParams, because buildUrlInfo joins this value into the urlInfo
        // string. A system property of this name takes precedence over the built-in endpoint.
        feedbackUrl = System.getProperty("booster.feedback.url", "https://update.service.example/feedback");
        JSONObject jsonObj = new JSONObject(buildParams());
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, feedbackUrl, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.menu_feedback_submit_success), Toast.LENGTH_SHORT).show();
                        // Finishes only on success. The error branch leaves the form filled in so
                        // that it can be sent again.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.menu_feedback_submit_fail), Toast.LENGTH_SHORT).show();
            }
        });
        // The request is added to the shared queue from VolleyUtils and runs off the main thread.
        // Its callbacks come back to the main thread, where the dialog and toasts are handled.
        VolleyUtils.getRequestQueue(FeedbackActivity.this).add(jsonReq);
    }

    private Map<String, String> buildParams() {
        String submitDate = currentTime();
        Map<String, String> data = new HashMap<String, String>();
        // Every value is sent as a string. urlInfo is null if buildUrlInfo failed.
        data.put("feedbackInfo", feedbackInfo.getText().toString());
        data.put("email", emailInput.getText().toString());
        data.put("submitTime", submitDate);
        data.put("urlInfo", buildUrlInfo());
        return data;
    }

    private String currentTime() {
        // The pattern uses fixed Chinese date separators with a double space before the time, and
        // the default locale, so the result looks like "2024年01月05日  13:07:09".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    private String buildUrlInfo() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Stays null if any step below throws. The exception is printed and the feedback is sent
        // without this field.
        String urlInfo = null;
        try {

            // Reads the device ID from the telephony service and places it as the imei parameter.
            String imei = telephonyManager.getDeviceId(); // IMEI

            if (packageInfo == null) {
                packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            }

            String ver = packageInfo.versionName;  // 版本号
            versionCode = packageInfo.versionCode;
            // The version code, not the OS version, is what is sent under the "os" key.
            String os = String.valueOf(versionCode);  // 版本序号
            String manufacturer = android.os.Build.MANUFACTURER;
            String brand = android.os.Build.BRAND;
            String alias = "gp";
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // A random value in [0, 1), so each submit produces a different string.
            double r = Math.random();


            urlInfo = feedbackUrl + "?imei=" + imei +
                    "&ver=" + ver +
                    "&os=" + os +
                    "&facturer=" + manufacturer +
                    "&brand=" + brand +
                    "&alias=" + alias +
                    "&lang=" + language +
                    "&country=" + country +
                    "&r=" + r;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlInfo;
    }


    @Override
    public int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    public void initViews() {

        getSwipeBackLayout().setEnablePullToBack(true);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.feedback_title));
        bindViews();


    }

    public void showProgressDialog() {

        // Created once and reused, so repeated submits show the same dialog rather than stacking
        // new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.CustomProgressDialogTheme);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.setMessage(getString(R.string.menu_feedback_submit_dialog));
        }
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled. Its result URI is read and then discarded.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        data.getData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                // Checked again here, as well as by the text watcher, so an empty message never
                // reaches the network.
                if (!TextUtils.isEmpty(feedbackInfo.getText())) {

                    FacebookLogger.INSTANCE.logEvent("feedback_submit");
                    AnalyticsTracker.trackEvent("feedback_category", "feedback_submit");
                    showProgressDialog();
                    submitFeedback();
                }

                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the toolbar navigation icon set in initViews. super still runs after finish.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("feedback_page");
    }

    @Override
    protected void onDestroy() {
        // A request still pending answers later; its dismiss is then a no-op on a closed dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
