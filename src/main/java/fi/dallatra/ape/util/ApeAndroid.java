package fi.dallatra.ape.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fi.dallatra.ape.R;

import java.util.List;

/**
 * The app's standard dialogs. Each is shown at once and returned.
 */
public class ApeAndroid {

    public static AlertDialog showDialogOk(String title, String message, Context context) {
        return showDialogOk(title, message, context, null);
    }

    public static AlertDialog showDialogOk(int title, int message, Context context) {
        return showDialogOk(context.getString(title), context.getString(message), context, null);
    }

    /** The listener (may be null) runs when OK is pressed. */
    public static AlertDialog showDialogOk(String title, String message, Context context, DialogInterface.OnClickListener onOk) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onOk)
                .show();
    }

    /** A yes/no question: onYes runs on yes, and no only closes the dialog. */
    public static AlertDialog showDialog2Input(String title, String message, Context context, DialogInterface.OnClickListener onYes) {
        return showDialog2Input(title, message, context, onYes, null);
    }

    public static AlertDialog showDialog2Input(String title, String message, Context context, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes_button, onYes)
                .setNegativeButton(R.string.no_button, onNo)
                .show();
    }

    /** A list to choose one item from; the listener gets the 0-based index of the chosen row. */
    public static AlertDialog showDialogList(int title, List<String> items, Context context, DialogInterface.OnClickListener onChoose) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new CharSequence[0]), onChoose)
                .show();
    }
}
