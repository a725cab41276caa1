package com.example.reggie.lakportservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

//Forms subclass of Activity class
public class HttpSms extends Activity {

    //Declaring required variables
    TextView httpData;
    String ticket_id;
    RelativeLayout r1,r2;
    TextView[] tv;
    JSONObject json;
    int seats=0;
    ScrollView sv;
    String ship;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.http_sms);

//invoking the execute method of the subclass
        new sampleAsync(HttpSms.this).execute();
    }



    //subclass extending AsyncTask class and overriding it's doInBackground (), onPostExecute() methods.
    class sampleAsync extends AsyncTask<String, String, String> {


        Context context;
        ProgressDialog dialog;
        JSONObject jo;
        JSONArray ja;
        /**
         * Looked up when the task is built in onCreate, so the task must be created after
         * setContentView or this finds nothing.
         */
        TextView heading = (TextView) findViewById(R.id.heading);

        sampleAsync(Activity activity) {
            context = activity;
            dialog = new ProgressDialog(context);
        }


        @Override
        protected void onPreExecute() {
            //setting up the Progress Dialog box
            dialog.setMessage("Processing download.. Please wait...");
            dialog.show();
            Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_LONG).show();
        }

        //all the network related work is carried out in the background
        @Override
        protected String doInBackground(String... arg0) {

            String data = null;

            //creating a OkHttpClient class variable and inovking its costructor
            try {
                final OkHttpClient client = new OkHttpClient();
                // Both timeouts are 30 seconds, given in different units.
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);

                client.setReadTimeout(30, TimeUnit.SECONDS);

                final MediaType JSON
                        = MediaType.parse("application/json; charset=utf-8");

                // The body is the fixed text "json"; the request's parameters travel in the query
                // string.
                final RequestBody requestBody = RequestBody.create(JSON, "json");
                //creating an object of Request.Builder() to construct a HTTP POST request for the messages
                final Request request1 = new Request.Builder().url("https://ferry-services.example/portal/shipping/Ship_AndroidSms.aspx?mode=M&chk_string=CHECK_STRING_PLACEHOLDER").post(requestBody).build();
                //creating a OkHttpClient class instance and storing the HTML data provided by the server in it.
                final Response response = client.newCall(request1).execute();
                //Extracting the String from the OkHttpClient() variable.
                data = response.body().string();

            } catch (final Exception e) {
                //Runnable posted to the UI Thread throws a toast message there.
                runOnUiThread(new SlowNetworkRunnable());
                //finishing the Activity
                finish();
            }
            return data;

        }

        //Overrriding the onCancelled() method, to dismiss the Progress Dialog box and throw a Toast message.
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();
        }

        //OnPostExecute() will be automatically called after the execution of doInBackGround method and takes the returned String data as an Object
        @Override
        protected void onPostExecute(String data) {

            dialog.dismiss();

            // Null or empty replies close the activity with an "Invalid Input" toast.
            if (data != null && !data.equals("")) {
                // A body of just "false", in any letter case, gets the same "Invalid Input" toast
                // and close as an empty reply.
                if (!data.equalsIgnoreCase("false")) {

                    //creating a JSONArray class variable and storing the converted JSON data in it. This way, we can easily use the data in the obect
                    JSONArray arr = null;

                    try {
                        arr = new JSONArray(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                        return;
                    }

                    String s = "";
                    // Only the first four entries are shown, in m1 to m4; further entries are
                    // parsed but not displayed, and with fewer entries the remaining views are
                    // left as they are.
                    for (int i = 0; i < arr.length(); i++) {

                        JSONObject json=null;
                        try {
                            json = arr.getJSONObject(i);
                            // Each slot shows the date, a colon, a line break, then the message;
                            // Date "D1" and Message "Delayed" give "D1:\nDelayed".
                            s = json.getString("Date") + ":" + "\n" + json.get("Message").toString();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed entry blanks its slot rather than ending the loop.
                            s = "";
                        }

                        if(i==0)
                        {
                            TextView m1=(TextView)findViewById(R.id.m1);
                            m1.setText(s);
                        }
                        else if(i==1)
                        {
                            TextView m2=(TextView)findViewById(R.id.m2);
                            m2.setText(s);

                        }
                        else if(i==2)
                        {
                            TextView m3=(TextView)findViewById(R.id.m3);
                            m3.setText(s);
                        }
                        else if(i==3)
                        {
                            TextView m4=(TextView)findViewById(R.id.m4);
                            m4.setText(s);

                        }



                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Input", Toast.LENGTH_LONG).show();
                   finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Invalid Input", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        /**
         * Runs on the UI thread: shows the toast, closes the activity and cancels the task so the
         * result goes to onCancelled, which dismisses the dialog.
         */
        class SlowNetworkRunnable implements Runnable {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();
                finish();
                //cancelling the AsycTask, which will in turn initiate a call to OnCacncelled() method
                sampleAsync.this.cancel(true);

            }
        }

    }


}
