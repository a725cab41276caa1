/*
 * Subclasses Spinner with only the two constructors, which hand their arguments to Spinner, so it
 * behaves as a plain Spinner.
 */
package com.example.reggie.lakportservices;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The spinner that the selection layouts inflate.
 */
public class CustomSpinner extends Spinner {
    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
