/*
 * Shows a message in a long-duration Snackbar found from the given view's layout.
 */
package com.app.EdugorillaTest1.Helpers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class Utils {
    public static void showSnackBarLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
