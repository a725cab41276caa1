/*
 * Shows the status of one ticket. onCreate inflates the httpex layout and starts sampleAsync. Its
 * doInBackground reads the "ticket_id" intent extra, POSTs it as a query parameter and returns the
 * response body as a string. onPostExecute then runs on the UI thread: it parses that body as a
 * JSON object, takes the first entry of its "Ticket Status" array and lays it out as six table
 * rows (a shaded header and values for the journey, a spacer, a shaded header and values for the
 * passenger, and a second spacer). Network errors toast a slow-network message and finish the
 * activity, and an empty or "false" body toasts "Invalid Input" and finishes.
 */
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

public class HttpTicketStatus extends Activity {
    //initializing a Textview field and a JSONObject variable
        TextView httpData;
        /**
         * Shadowed by a local of the same name inside onPostExecute, so parsing never writes this
         * field.
         */
        JSONObject json;
    int seats=0;
    /**
     * ticket_id is written by doInBackground from the intent extra and read back by onPostExecute
     * for the heading; AsyncTask runs the background step before the UI callback, so the read sees
     * the written value.
     */
    String ticket_id,ship;


        //Overrriding the onCreate method to set a xml file as the View and calling the subclass sampleAsync's execute() method.
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.httpex);

            // The task must start after setContentView, because onPostExecute looks up
            // tableLayoutProduct and heading in this layout.
            new sampleAsync(HttpTicketStatus.this).execute();

        }

        //creating a subclass extending AsyncTask class, which do the background processing in it's doInBackground() method.
        class sampleAsync extends AsyncTask<String, String, String> {

            //declaring required variables
            Context context;
            /**
             * Built in the constructor on the UI thread from the activity context, shown in
             * onPreExecute and dismissed by both onPostExecute and onCancelled, so either ending
             * closes it.
             */
            ProgressDialog dialog;
            /**
             * Holds the first ticket entry while onPostExecute copies its fields into cells.
             */
            JSONObject jo;
            JSONArray ja;

            sampleAsync(Activity activity) {
                context = activity;
                dialog = new ProgressDialog(context);
            }

            /**
             * Runs on the UI thread before doInBackground starts, so the dialog is visible for the
             * whole download.
             */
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
                    // Connect and read limits are the same 30-second bound written in two units; a
                    // slower server makes execute() throw into the catch below.
                    client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);

                    client.setReadTimeout(30, TimeUnit.SECONDS);

                    final MediaType JSON
                            = MediaType.parse("application/json; charset=utf-8");

                    // getExtras() returns null when the intent has no extras, and the resulting
                    // NullPointerException is handled by the generic catch as a slow network.
                    Bundle bundle = getIntent().getExtras();
                    // The body is the literal text "json" labelled as JSON; the actual input
                    // travels in the URL query string.
                    final RequestBody requestBody = RequestBody.create(JSON, "json");
                    // Uri.encode escapes this value before it is appended, so for example "AB 12"
                    // is sent as "AB%2012".
                    ticket_id = bundle.getString("ticket_id");
                    //creating an object of Request.Builder() to construct a HTTP POST request for the ticket's status
                    final Request request1 = new Request.Builder().url("https://ferry-services.example/portal/Shipping/Android_ShipTicketStatus.aspx?ptid=" + Uri.encode(ticket_id) + "&chk_string=CHECK_STRING_PLACEHOLDER").post(requestBody).build();

                    //creating a OkHttpClient class instance and storing the HTML data provided by the server in it.
                    final Response response = client.newCall(request1).execute();

                    //Extracting the String from the OkHttpClient() variable.
                    data = response.body().string();


                } catch (final Exception e) {
                    //Runnable posted to the UI Thread throws a toast message there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
// Runs on the UI thread, because toasts and cancel() are issued from there rather than from the
// background thread.
Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later",Toast.LENGTH_LONG).show();
finish();
                            //cancelling the AsycTask, which will in turn initiate a call to OnCacncelled() method
                            sampleAsync.this.cancel(true);

                        }
                    });
                    //finishing the Activity
                    finish();
                }
                // null here means the request failed; if the posted cancel lands first, AsyncTask
                // calls onCancelled instead of onPostExecute.
                return data;

            }
            //Overrriding the onCancelled() method, to dismiss the Progress Dialog box and throw a Toast message.
            @Override
            protected void onCancelled() {
                // Reached when the task is cancelled; closes the dialog that onPostExecute would
                // otherwise have closed.
                super.onCancelled();
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later",Toast.LENGTH_LONG).show();
            }
            //OnPostExecute() will be automatically called after the execution of doInBackGround method and takes the returned String data as an Object
            @Override
            protected void onPostExecute(String data) {

                // Dismissed before any check so that every return path below, including the early
                // finish() calls, leaves no dialog open.
                dialog.dismiss();
                // Locals shadow the fields json and ja-style state; the parsed object lives only
                // for this call.
                JSONObject json=null;
                JSONArray arr = null;
                // An empty or null body and, below, a body of "false" in any case (for example
                // "FALSE") both count as invalid input.
                if (data != null && !data.equals("")) {
                    if (!data.equalsIgnoreCase("false")) {

                        // Looked up once and filled only after every field of the entry has been
                        // read successfully.
                        TableLayout ll = (TableLayout) findViewById(R.id.tableLayoutProduct);
try {
    // A body that is not a JSON object finishes the activity without a toast.
    json = new JSONObject(data);
} catch (JSONException e) {
    e.printStackTrace();
    finish();
    return;
}

                        try {

                            // The array key must match the server's text exactly, including the
                            // space; a missing key finishes the activity.
                            arr = json.getJSONArray("Ticket Status");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            finish();
                            return;
                        }

                        TextView heading=(TextView)findViewById(R.id.heading);
                        // Shows the requested id first; it is replaced by the passenger's name
                        // once the Name field is read.
                        heading.setText("Ticket Status of "+ticket_id);

                            //creating a TableRow object
                            final TableRow tbrow1 = new TableRow(HttpTicketStatus.this);
                            final TableRow tbrow2 = new TableRow(HttpTicketStatus.this);
                            final TableRow tbrow3 = new TableRow(HttpTicketStatus.this);
                            final TableRow tbrow4 = new TableRow(HttpTicketStatus.this);
                            final TableRow tbrow5 = new TableRow(HttpTicketStatus.this);
                            final TableRow tbrow6 = new TableRow(HttpTicketStatus.this);

                            //setting the background colour of the header rows
                            tbrow1.setBackgroundColor(Color.parseColor("#C9D1F7"));
                            // Only the two header rows are shaded; value and spacer rows keep the
                            // default background.
                            tbrow4.setBackgroundColor(Color.parseColor("#C9D1F7"));

                            // Header labels; their addView order below must match the order in
                            // which the value cells are added so columns line up.
                            final TextView tv4 = new TextView(HttpTicketStatus.this);
                            tv4.setText(" Departure Date  ");
                            final TextView from = new TextView(HttpTicketStatus.this);
                            from.setText(" From ");

                            final TextView tv6 = new TextView(HttpTicketStatus.this);
                            tv6.setText(" To");

                            final TextView tv7 = new TextView(HttpTicketStatus.this);
                            tv7.setText("Class Name  ");

                            final TextView tv8 = new TextView(HttpTicketStatus.this);
                            tv8.setText(" Cabin No  ");

                            final TextView tv9 = new TextView(HttpTicketStatus.this);
                            tv9.setText(" Birthno ");

                            final TextView tv10 = new TextView(HttpTicketStatus.this);
                            tv10.setText(" Name ");

                            final TextView tv15 = new TextView(HttpTicketStatus.this);
                            tv15.setText(" Age ");

                            final TextView tv11 = new TextView(HttpTicketStatus.this);
                            tv11.setText(" Gender ");

                            final TextView tv12 = new TextView(HttpTicketStatus.this);
                            tv12.setText(" Category ");

                            final TextView tv13 = new TextView(HttpTicketStatus.this);
                            tv13.setText(" Fare ");

                            final TextView tv14 = new TextView(HttpTicketStatus.this);
                            tv14.setText(" Status ");

                            // Six journey headers here pair with six journey values in tbrow2, and
                            // six passenger headers in tbrow4 pair with six values in tbrow5.
                            tbrow1.addView(tv4);
                            tbrow1.addView(from);
                            tbrow1.addView(tv6);
                            tbrow1.addView(tv7);
                            tbrow1.addView(tv8);
                            tbrow1.addView(tv9);

                            tbrow4.addView(tv10);
                            tbrow4.addView(tv15);
                            tbrow4.addView(tv11);
                            tbrow4.addView(tv12);
                            tbrow4.addView(tv13);
                            tbrow4.addView(tv14);

                            // One view per value cell, created up front and attached only as each
                            // field is read.
                            TextView departure_date = new TextView(HttpTicketStatus.this);
                            TextView from_1 = new TextView(HttpTicketStatus.this);
                            TextView to= new TextView(HttpTicketStatus.this);
                            TextView blank1= new TextView(HttpTicketStatus.this);
                            TextView blank2= new TextView(HttpTicketStatus.this);
                            TextView class_name=new TextView(HttpTicketStatus.this);
                            TextView cabin=new TextView(HttpTicketStatus.this);
                            TextView birthno=new TextView(HttpTicketStatus.this);
                            TextView fare=new TextView(HttpTicketStatus.this);
                            TextView status=new TextView(HttpTicketStatus.this);
                            TextView name=new TextView(HttpTicketStatus.this);
                            TextView age=new TextView(HttpTicketStatus.this);
                            TextView gender=new TextView(HttpTicketStatus.this);
                            TextView category=new TextView(HttpTicketStatus.this);

                            try {

                                // Only index 0 is shown even if the array has more entries; an
                                // empty array throws here and no rows are added.
                                jo = arr.getJSONObject(0);
                                //reading each field of the first ticket entry into its own cell
                                String s=jo.get("Departure Date").toString();

                                departure_date.setText(s + "  ");
                                // setEms sets the cell width in ems of the current font, giving
                                // each column a fixed width such as 5 ems here.
                                departure_date.setEms(5);
                                tbrow2.addView(departure_date);

                                // The first field goes through toString(), while this and the
                                // later fields are cast to String, so a non-string value throws
                                // ClassCastException, which the JSONException handler does not
                                // catch.
                                s = (String) jo.get("From");
                                from_1.setEms(5);
                                from_1.setText(s + " ");
                                tbrow2.addView(from_1);


                                s = (String) jo.get("To");
                                to.setEms(3);

                                to.setText(s);
                                tbrow2.addView(to);


                                s = (String) jo.get("class_name");
                                class_name.setEms(4);

                                class_name.setText(s);
                                tbrow2.addView(class_name);


                                // The key includes a trailing space and must match the server's
                                // field name exactly.
                                s = (String) jo.get("Cabin No ");
                                cabin.setEms(5);

                                cabin.setText(s);
                                tbrow2.addView(cabin);


                                s = (String) jo.get("Birthno");
                                birthno.setEms(4);

                                birthno.setText(s);
                                tbrow2.addView(birthno);


                                s = (String) jo.get("Name");
                                name.setEms(5);

                                name.setText(s);
                                // The heading switches from the ticket id to the passenger's name.
                                heading.setText("Ticket Status of "+s);
                                tbrow5.addView(name);

                                s = (String) jo.get("Age");
                                age.setEms(3);

                                age.setText(s);
                                tbrow5.addView(age);


                                s = (String) jo.get("Gender");
                                gender.setEms(5);

                                gender.setText(s);
                                tbrow5.addView(gender);

                                s = (String) jo.get("Category");
                                category.setEms(5);

                                category.setText(s);
                                tbrow5.addView(category);

                                s = (String) jo.get("Fare");
                                fare.setEms(5);

                                fare.setText(s);
                                tbrow5.addView(fare);

                                s = (String) jo.get("Status");
                                status.setEms(5);

                                status.setText(s);
                                tbrow5.addView(status);

                                // Single-space cells give the spacer rows height, separating the
                                // journey block from the passenger block.
                                blank1.setText(" ");
                                blank2.setText(" ");
                                tbrow3.addView(blank1);
                                tbrow6.addView(blank2);

                                // Rows are attached only after every field was read, so a missing
                                // key leaves the table empty instead of half filled.
                                ll.addView(tbrow1);
                                ll.addView(tbrow2);
                                ll.addView(tbrow3);
                                ll.addView(tbrow4);
                                ll.addView(tbrow5);
                                ll.addView(tbrow6);

                            } catch (JSONException e1) {
                                // A missing field is only logged; the activity stays open with the
                                // heading but no table rows.
                                e1.printStackTrace();
                            }

                    }
                    else
                    {
                        // The server answered "false" for this ticket id.
                        Toast.makeText(getApplicationContext(), "Invalid Input",Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                else
                {
                    // No body at all was received, so there is nothing to show.
                    Toast.makeText(getApplicationContext(), "Invalid Input",Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        }

    }
