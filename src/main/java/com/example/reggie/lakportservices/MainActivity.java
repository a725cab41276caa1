/*
 * Shows the home screen: a grid of services built by ImageAdapter and a heading filled with a
 * message from the server. On API level M and later, onCreate asks for phone state and network
 * permissions. Once they are granted, or straight away on older versions, it reads the device ID
 * and logAsync sends it to the log endpoint. The given_request flag records this, and grid clicks
 * open nothing while it is 0. Each onStart refetches the heading message through sampleAsync when
 * a network is available, and a grid click maps the cell position to a target activity and a
 * "chosen_option" extra.
 */
package com.example.reggie.lakportservices;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Target activity for the next grid click; each click resets it to Spinner_activity before the
     * position is checked.
     */
    Class ourclass;
    /**
     * Kept across clicks; position 4 does not assign it, so that click sends whatever value an
     * earlier click left, or null.
     */
    String chosen_option;
    TextView heading;
    /**
     * 0 until the device ID has been read and the log task started, 1 afterwards.
     */
    int given_request = 0;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_RESULTS = 0;
    String imei;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RESULTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first result, READ_PHONE_STATE, is checked, so a denied network
                    // permission does not stop this path.
                    TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    imei = tMgr.getDeviceId();
                    new logAsync(this).execute();
                    // The flag is set only after the device ID was read, so grid clicks are
                    // allowed only from then on.
                    given_request = 1;
                }
                else {
                    // Denial leaves given_request at 0, so every later grid click closes this
                    // activity.
                    Toast.makeText(getApplicationContext(), "Please enable sufficient Permissions for running the app and restart. ", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        heading = (TextView) findViewById(R.id.heading);
        GridView gridview = (GridView) findViewById(R.id.gridview);


        // Runtime permission requests exist from API level M; on older versions the permissions
        // come with installation, so the device ID is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET},
                    MY_PERMISSIONS_RESULTS);
        } else {
            given_request = 1;
            TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = tMgr.getDeviceId();
            new logAsync(this).execute();
        }

        // Grid positions follow the order in which ImageAdapter built its list, and the click
        // handler below relies on that order.
        gridview.setAdapter(new ImageAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if (isNetworkAvailable()) {

                    // Without granted permissions the click shows a toast and closes this
                    // activity.
                    if (given_request == 0) {
                        Toast.makeText(getApplicationContext(), "Please enable sufficient Permissions for running the app and restart. ", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        try {
                            // Loaded by name, so renaming or moving a target class only shows up
                            // as a ClassNotFoundException, which is printed and otherwise ignored.
                            ourclass = Class.forName("com.example.reggie.lakportservices.Spinner_activity");

                            // Positions 0 to 3 open Spinner_activity with different options, 4
                            // opens HttpSms and 5 opens the detail schedule activity with
                            // "detail_schedule"; tapping the second cell, for example, sends
                            // "ship_schedule" to Spinner_activity.
                            if (position == 0) {
                                chosen_option = "seat_availability";
                            } else if (position == 1) {
                                chosen_option = "ship_schedule";
                            } else if (position == 2) {
                                chosen_option = "ticket_fare";
                            } else if (position == 3) {
                                chosen_option = "ticket_status";
                            } else if (position == 4) {
                                ourclass = Class.forName("com.example.reggie.lakportservices.HttpSms");
                            } else if (position == 5) {
                                chosen_option = "detail_schedule";
                                ourclass = Class.forName("com.example.reggie.lakportservices.Http_Ship_Detail_Schedule");
                            }
                            Intent ourIntent = new Intent(MainActivity.this, ourclass);
                            ourIntent.putExtra("chosen_option", chosen_option);

                            startActivity(ourIntent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Network is Unavailable..Please try later", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, and also when the active one is neither connected
        // nor connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so returning from a service screen
        // fetches the message again.
        if (isNetworkAvailable()) {

            new sampleAsync(this).execute();


        } else {
            heading.setText("Unable to get data..");
        }
    }

    /**
     * Fetches the heading message; the text goes to onPostExecute, or on failure a runnable sets
     * the error text and cancels the task.
     */
    class sampleAsync extends AsyncTask<String, String, String> {
        Context context;
        JSONObject jo;
        JSONArray ja;
        ProgressDialog dialog;

        sampleAsync(Activity activity) {

            context = activity;
            dialog = new ProgressDialog(context);

        }

        @Override
        protected void onPreExecute() {
            heading.setText("Fetching data...");
        }

        @Override
        protected String doInBackground(String... urls) {
            String data = null;
            try {


                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);


                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // The body is the literal text "json"; the mode travels in the URL.
                RequestBody body = RequestBody.create(JSON, "json");


                Request request = new Request.Builder()
                        .url("https://ferry-portal.example/portal/shipping/Ship_AndroidSms.aspx?mode=S&chk_string=YOUR_CHECK_STRING")
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                data = response.body().string();

            } catch (Exception e) {

                // Runs on the UI thread because it changes the heading; it also cancels the task,
                // whose onCancelled adds nothing more.
                runOnUiThread(new CancelWithErrorRunnable());

            }


            return data;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();


        }

        @Override
        protected void onPostExecute(String result) {

            // Null, empty or "false" in any letter case leaves the heading at "Fetching data...".
            if (result == "" || result == null || result.length() < 0 || result.equalsIgnoreCase("false")) {

            } else {
                JSONArray arr = null;
                try {
                    // If parsing fails, arr stays null and the catch in the next block turns that
                    // into the error heading.
                    arr = new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Only the first element's Message is shown; an empty array or a missing key
                    // ends in the catch below.
                    heading.setText(arr.getJSONObject(0).get("Message").toString());
                    heading.setClickable(true);
                    heading.setSelected(true);
                } catch (Exception e) {
                    // onPostExecute already runs on the UI thread, so this runnable runs at once.
                    runOnUiThread(new SetUnavailableHeadingRunnable());
                }

            }


        }

        class CancelWithErrorRunnable implements Runnable {
            @Override
            public void run() {
                heading.setText("Unable to get data..");
                cancel(true);
            }
        }

        class SetUnavailableHeadingRunnable implements Runnable {
            @Override
            public void run() {
                heading.setText("Unable to get data..");
            }
        }
    }

    /**
     * Sends the device ID to the log endpoint; the response is closed unread and the task returns
     * null, so onPostExecute takes its empty branch every time.
     */
    class logAsync extends AsyncTask<String, String, String> {
        Context context;
        JSONObject jo;
        JSONArray ja;
        ProgressDialog dialog;

        logAsync(Activity activity) {

            context = activity;
            dialog = new ProgressDialog(context);

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {

            try {


                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);


                // imei is assigned before each place this task is executed and is appended to the
                // query string as is; unlike the other two requests, this one is a GET.
                Request request = new Request.Builder()
                        .url("https://ferry-portal.example/portal/shipping/Android_imeiLog.aspx?imeino=" + imei + "&chk_string=YOUR_CHECK_STRING")
                        .build();

                Response response = client.newCall(request).execute();
                // Closing the body releases the connection, since its content is not used.
                response.body().close();

            } catch (Exception e) {

                // A failed log request only cancels the task, and nothing is shown to the user.
                runOnUiThread(new CancelLogRequestRunnable());


            }


            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(String result) {

            if (result == "" || result == null || result.length() < 0 || result.equalsIgnoreCase("false")) {

            } else {


            }


        }

        class CancelLogRequestRunnable implements Runnable {
            @Override
            public void run() {
                cancel(true);
            }
        }

    }
}
