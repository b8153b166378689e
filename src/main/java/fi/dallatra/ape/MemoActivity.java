/*
 * Lets the user keep one memo per calendar day in the SharedPreferences file "calendar", with the
 * formatted date as the key and the memo text as the value. The date in dateText is the key for
 * every read, save and delete; it starts as today and changes when a date is picked in the
 * Caldroid dialog. memoText holds the last loaded or saved text, and the text watcher compares the
 * editor against it to decide whether saving is enabled. Leaving the screen or opening the
 * calendar while save is enabled asks for confirmation first, and printing sends the editor text
 * to the configured receipt printers.
 */
package fi.dallatra.ape;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Activity to manage memos.
 * Uses SharedPreferences to store memos keyed by date.
 */
public class MemoActivity extends BaseFragmentActivity {

    private EditText memoEdit;
    private TextView dateText;
    private Button saveButton;
    private Button deleteButton;
    private Button printButton;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private String memoText = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("calendar", 0);
        dateText = (TextView) findViewById(R.id.memo_date);
        dateText.setText(ApeFormat.dateFormat().format(new Date()));

        memoEdit = (EditText)findViewById(R.id.memo_textarea);
        saveButton = (Button) findViewById(R.id.memo_save_button);
        deleteButton = (Button) findViewById(R.id.memo_delete_button);
        printButton = (Button) findViewById(R.id.memo_print_button);

        // A missing key yields "", so a day without a memo opens empty with delete and print
        // disabled.
        memoEdit.setText(prefs.getString(dateText.getText().toString(), ""));
        memoText = memoEdit.getText().toString();
        if (memoText.isEmpty()) {
            deleteButton.setEnabled(false);
            printButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            printButton.setEnabled(true);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                saveMemo(view);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                deleteMemo(view);
            }
        });
        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i2, int i3) {
                // Save is enabled only while the text differs from the last loaded or saved text:
                // after loading "abc", typing "abcd" enables it, and deleting back to "abc"
                // disables it again.
                if (memoText.equals(charSequence.toString())) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
                // Print follows whether the editor holds any text at all, saved or not.
                if (charSequence.length() > 0) {
                    printButton.setEnabled(true);
                } else {
                    printButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged (Editable editable) {

            }
        });
        memoEdit.setSelection(memoEdit.getText().length()); //Set Focus on end of text in input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button goes through close so that the unsaved-changes check applies here
            // too.
            close((View) item.getActionView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method calls two input warning dialog if input text has not been saved and user wants to open the calendar.
     * @param v
     */
    public void launchCalendar (View v) {
        // An enabled save button serves as the unsaved-changes flag.
        if (saveButton.isEnabled()) {
            ApeAndroid.showDialog2Input(getString(R.string.huom), getString(R.string.confirm_memo_exit), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialogInterface, int i) {
                    showCalendar();
                }
            });
        } else {
            showCalendar();
        }
    }

    public void saveMemo (View v) {
        editor = prefs.edit();
        try {
            // Text that is empty or only whitespace is treated as a delete request and goes
            // through the delete confirmation, so nothing is stored and the saved toast is
            // skipped.
            if (memoEdit.getText().toString().trim().isEmpty()) {
                deleteMemo(v);
                return;
            } else {
                editor.putString(dateText.getText().toString(), memoEdit.getText().toString());
                // commit writes synchronously before memoText is updated to match.
                editor.commit();
                memoText = memoEdit.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.memo_saved, Toast.LENGTH_SHORT).show();
        }
        Toast.makeText(this, R.string.memo_saved, Toast.LENGTH_SHORT).show();
        saveButton.setEnabled(false);
        deleteButton.setEnabled(true);
    }

    public void deleteMemo (View v) {
        editor = prefs.edit();
        // The entry is removed only when the user confirms; the editor obtained before the dialog
        // is used in the callback.
        ApeAndroid.showDialog2Input(getString(R.string.huom), getString(R.string.confirm_memo_delete), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialogInterface, int i) {
                editor.remove(dateText.getText().toString());
                editor.commit();
                memoText = "";
                memoEdit.setText("");
                deleteButton.setEnabled(false);
                saveButton.setEnabled(false);
                printButton.setEnabled(false);
            }
        });
    }

    /**
     * Method calls two input warning dialog if input text has not been saved and user wants to exit memo activity.
     * @param v
     */
    public void close (View v) {
        if (saveButton.isEnabled()) {
            ApeAndroid.showDialog2Input(getString(R.string.huom), getString(R.string.confirm_memo_exit), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        } else
            finish();
    }

    private void showCalendar() {
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so March (2) is passed to Caldroid as 3.
        final CaldroidFragment dialogCaldroidFragment = CaldroidFragment.newInstance(getString(R.string.choose_date), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        Bundle bundle = new Bundle();
        bundle.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        bundle.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        bundle.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);

        if (ApeUtil.getTheme() == 1) {
            bundle.putInt(CaldroidFragment.THEME_RESOURCE, com.caldroid.R.style.CaldroidDefaultDark);
        }

        dialogCaldroidFragment.setArguments(bundle);

        // Highlight dates that have a memo
        Map<String, ?> dates = prefs.getAll();
        // Every key in the prefs file is treated as a date; a key that fails to parse is logged
        // and skipped, and the others still get highlighted.
        for (Map.Entry<String, ?> d : dates.entrySet()) {
            try {
                dialogCaldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.apeCustomerListRed, getTheme())), ApeFormat.dateFormat().parse(d.getKey()));
            } catch (ParseException e) {
                Logger.getLogger(MemoActivity.class).error("Error parsing date from prefs: " + d.getKey(), e);
            }
        }

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate (Date date, View view) {
                // Picking a date replaces the editor text with that day's memo, and unsaved text
                // is lost, which is why launchCalendar confirms first.
                dateText.setText(ApeFormat.dateFormat().format(date));
                dialogCaldroidFragment.dismiss();
                memoEdit.setText(prefs.getString(dateText.getText().toString(), ""));
                memoText = memoEdit.getText().toString();
                memoEdit.setSelection(memoEdit.getText().length()); //Set Focus on end of text in input field.
                // setText above fires onTextChanged before memoText is updated, which can enable
                // save; this resets it so a freshly loaded memo counts as unchanged.
                saveButton.setEnabled(false);
                if (!memoText.isEmpty()) {
                    deleteButton.setEnabled(true);
                    printButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                    printButton.setEnabled(false);
                }

            }

            @Override
            public void onLongClickDate (Date date, View view) {
                // A long press previews that day's memo as a toast without switching the current
                // date.
                String memo = prefs.getString(ApeFormat.dateFormat().format(date), "");
                if (!memo.isEmpty()) {
                    Toast.makeText(MemoActivity.this, memo, Toast.LENGTH_SHORT).show();
                }
            }
        };

        dialogCaldroidFragment.setCaldroidListener(listener);
        dialogCaldroidFragment.show(getSupportFragmentManager(), "TAG");
    }

    public void printMemo (View view) {
        try {
            // The printer formatter is chosen by the model named under "BT.Printer.Model" in the
            // app configuration.
            ReceiptFormatter rf = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
            rf.enableBigFont(true);
            rf.load(memoEdit.getText().toString());
            rf.feed(4);
            // The same formatted output is sent to both the Bluetooth printer and the NetsPCI
            // device; an IOException from either shows the printer error dialog.
            rf.sendToPrinter(AppGlobals.Printer);
            rf.sendToNetsPrinter(AppGlobals.NetsPCI);
        } catch (IOException ex) {
            ApeAndroid.showDialogOk(R.string.error_title, R.string.printer_bt_error, this);
        }
    }

}
