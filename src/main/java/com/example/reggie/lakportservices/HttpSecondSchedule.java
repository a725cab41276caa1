package com.example.reggie.lakportservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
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

/**
 * Shows the schedule of one voyage as a table of places with arrival and departure times; ship and
 * voyage come from the "Voyage" and "Ship" intent extras.
 */
public class HttpSecondSchedule extends Activity {
    //initializing a Textview field and a JSONObject variable
    TextView httpData;
    JSONObject json;
    int seats=0;
    String voyage,ship;


    //Overrriding the onCreate method to set a xml file as the View and calling the subclass sampleAsync's execute() method.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.httpex);

        new sampleAsync(HttpSecondSchedule.this).execute();

    }

    //creating a subclass extending AsyncTask class, which do the background processing in it's doInBackground() method.
    class sampleAsync extends AsyncTask<String, String, String> {

        //declaring required variables
        Context context;
        ProgressDialog dialog;
        JSONObject jo;
        JSONArray ja;

        sampleAsync(Activity activity) {
            context = activity;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            //setting up a Dialog box with the following message
            dialog.setMessage("Processing download.. Please wait...");
            dialog.show();
            Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_LONG).show();
        }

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

                // With no extras this is null and the next getString throws; the catch below then
                // handles it like a network failure.
                Bundle bundle = getIntent().getExtras();
                // The body is the fixed text "json"; the voyage travels in the query string,
                // passed through Uri.encode so reserved characters stay inside the parameter.
                final RequestBody requestBody = RequestBody.create(JSON, "json");
                // Written here on the background thread and read later in onPostExecute for the
                // lookup key and the heading.
                voyage = bundle.getString("Voyage");
                ship = bundle.getString("Ship");
                //creating an object of Request.Builder() to construct a HTTP POST request for the voyage's schedule
                final Request request1 = new Request.Builder().url("https://ferry-services.example/portal/Shipping/Android_ShipSchedule.aspx?mode=V&voyage=" + Uri.encode(voyage) + "&chk_string=CHECK_STRING_PLACEHOLDER").post(requestBody).build();

                //creating a OkHttpClient class instance and storing the HTML data provided by the server in it.
                final Response response = client.newCall(request1).execute();

                //Extracting the String from the OkHttpClient() variable.
                data = response.body().string();


            } catch (final Exception e) {
                //cancelling the task on the UI Thread.
                runOnUiThread(new Runnable() {

                    // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
                    // onCancelled is what dismisses the dialog and shows the slow-network toast on
                    // this path.
                    @Override
                    public void run() {

                        //cancelling the AsycTask, which will in turn initiate a call to OnCacncelled() method
                        sampleAsync.this.cancel(true);

                    }
                });
                //finishing the Activity
                finish();
            }
            // Stays null on any failure, which onPostExecute treats as a missing route.
            return data;

        }

        //Overrriding the onCancelled() method, to dismiss the Progress Dialog box and throw a Toast message.
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later",Toast.LENGTH_LONG).show();
        }
        //OnPostExecute() will be automatically called after the execution of doInBackGround method and takes the returned String data as an Object
        @Override
        protected void onPostExecute(String data) {

            // Dismissed first so that no return path below leaves the dialog on screen.
            dialog.dismiss();
            String s;

            if (data != null && !data.equals("") && data.length() >= 0) {

                    //creating a JSONObject and JSONArray class variable and storing the converted JSON data in it. This way, we can easily use the data in the obect
                    JSONArray arr = null;
                    JSONObject json = null;
               try {
                    json = new JSONObject(data);
               }
                catch (JSONException e3)
                {
                    e3.printStackTrace();
                    finish();
                    return;
                }
                   try {
                        //extracting the required values from the converted JSONObject variable
                        arr = json.getJSONArray("Ship Schedule "+ship+"  for Voyage  "+voyage);

                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        finish();
                        return;
                    }

                TableLayout ll = (TableLayout) findViewById(R.id.tableLayoutProduct);
                TextView heading=(TextView)findViewById(R.id.heading);
                heading.setText("Ship Schedule of "+ship+"  for Voyage  "+voyage);
                // Each entry adds three rows: a shaded label row, a data row and a blank spacer,
                // so n entries give 3n rows. Column labels appear only in the first entry's shaded
                // row; later entries get empty cells there.
                for (int i = 0; i < arr.length(); i++) {

                    //creating a TableRow object
                    final TableRow tbrow1 = new TableRow(HttpSecondSchedule.this);
                    final TableRow tbrow2 = new TableRow(HttpSecondSchedule.this);
                    final TableRow tbrow3 = new TableRow(HttpSecondSchedule.this);


                    //setting the background colour of the header row
                    tbrow1.setBackgroundColor(Color.parseColor("#C9D1F7"));

                    if(i==0) {
                        TextView tv4 = new TextView(HttpSecondSchedule.this);
                        tv4.setText(" Place  ");
                        TextView tv5 = new TextView(HttpSecondSchedule.this);
                        tv5.setText(" Arrival Date&Time ");
                        TextView tv6 = new TextView(HttpSecondSchedule.this);
                        tv6.setText(" Departure Date&Time ");
                        tbrow1.addView(tv4);
                        tbrow1.addView(tv5);
                        tbrow1.addView(tv6);
                    }
                    else {
                        TextView tv3 = new TextView(HttpSecondSchedule.this);
                        tv3.setText(" ");
                        TextView tv4 = new TextView(HttpSecondSchedule.this);
                        tv4.setText("  ");
                        TextView tv5 = new TextView(HttpSecondSchedule.this);
                        tv4.setText("  ");
                        tbrow1.addView(tv3);
                        tbrow1.addView(tv4);
                        tbrow1.addView(tv5);

                    }
                    TextView tv1 = new TextView(HttpSecondSchedule.this);
                    TextView departure_date = new TextView(HttpSecondSchedule.this);
                    TextView arrival_date = new TextView(HttpSecondSchedule.this);
                    TextView blank1 = new TextView(HttpSecondSchedule.this);

                    // A JSONException for a missing key skips the whole entry, because its rows
                    // are added only after all three fields are read; the loop then goes on to the
                    // next entry.
                    try {
                        jo = arr.getJSONObject(i);

                        // Place goes through toString(), so a number or any other JSON value is
                        // shown as text.
                        s = jo.get("Place").toString();

                        tv1.setText(s + "  ");
                        // Ems widths: 5 for the place column, 10 for each date column.
                        tv1.setEms(5);
                        tbrow2.addView(tv1);

                        s = (String) jo.get("Arrival Date&Time");
                        arrival_date.setEms(10);
                        arrival_date.setText(s + " ");
                        tbrow2.addView(arrival_date);


                        s = (String) jo.get("Departure Date&Time");
                        departure_date.setEms(10);
                        departure_date.setText(s);
                        tbrow2.addView(departure_date);

                            blank1.setText(" ");
                            tbrow3.addView(blank1);
                        ll.addView(tbrow1);
                        ll.addView(tbrow2);
                        ll.addView(tbrow3);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                }

            }
          else
            {
                Toast.makeText(getApplicationContext(), "Route Does not exist",Toast.LENGTH_LONG).show();
               finish();
            }

        }

    }
}
