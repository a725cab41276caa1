/*
 * Shows the splash layout, then a background thread waits three seconds and starts the main screen
 * by its action string. Pausing the splash closes it, so Back from the main screen does not return
 * here.
 */
package com.example.reggie.lakportservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EntryBackground extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_entry);

        // Show the splash screen for three seconds, then open the main screen
        Thread timer=new Thread(){
            public void run(){
                try{
                    sleep(3000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{
                    // This is in finally, so the main screen opens even if the sleep is
                    // interrupted.
                    Intent open_main = new Intent("com.example.lakportservices.MainActivity");
                    startActivity(open_main);
                }
            }
        };
        timer.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The launched screen covers this one and triggers onPause, so finishing here takes the
        // splash off the back stack.
        finish();
    }
}
