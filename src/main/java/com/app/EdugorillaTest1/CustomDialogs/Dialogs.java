package com.app.EdugorillaTest1.CustomDialogs;

import android.app.Dialog;

public class Dialogs {
    /** Shows the dialog; a window that is gone (the activity finished) is logged, not thrown. */
    public static void showDialogWithExceptionHandling(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
