/*
 * Shows yes/no AlertDialogs and reports the answer to a dialogIs callback: true for the positive
 * button and false for the negative one. The static editIs also holds the last answer and is reset
 * to false each time a dialog opens. Closing the dialog without pressing a button calls neither
 * listener, so the callback is not invoked.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.interfaces.dialogIs;

public class DialogShow {
    public static boolean editIs;

    public static void pasteMagnetDialog(Context context, dialogIs dialogIs) {
        // Reset here so a true answer from an earlier dialog is not still set while this one is
        // open.
        editIs =false;
         final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(context.getString(R.string.dialog_select_paramete1));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_select_paramete2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // editIs is not touched here, so it keeps the false set when the dialog opened.
                dialogIs.dialogIs(false);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.dialog_select_paramete3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                editIs =true;
                dialogIs.dialogIs(editIs);
            }
        });
        dialog.show();
    }
    /**
     * Same as pasteMagnetDialog apart from the message string.
     */
    public static void deleteTaskDialog(Context context, dialogIs dialogIs) {
        editIs =false;
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(context.getString(R.string.dialog_select_paramete4));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_select_paramete2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogIs.dialogIs(false);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.dialog_select_paramete3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                editIs =true;
                dialogIs.dialogIs(editIs);
            }
        });
        dialog.show();
    }
}
