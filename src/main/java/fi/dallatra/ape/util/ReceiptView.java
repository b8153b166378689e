/*
 * Shows an archived receipt's text in a monospace, scrollable view with Print and Close buttons
 * built in code. Print picks a ReceiptFormatter for the configured printer model, loads the same
 * text, feeds three lines, and sends it first to AppGlobals.Printer and then to
 * AppGlobals.NetsPCI. The theme is applied before super.onCreate so the views get it.
 */
package fi.dallatra.ape.util;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;
import fi.dallatra.ape.printer.ReceiptFormatter;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Shows a receipt from the archives (extra "receipt", the receipt text) and prints it on request.
 * It has no layout of its own; the few views are built here.
 */
public class ReceiptView extends AppCompatActivity {

    private final Logger log = Logger.getLogger("ReceiptView");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since the theme and the no-title
        // window feature cannot be changed after the content is set.
        ApeUtil.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_receipt_view);
        final String text = getIntent().getStringExtra("receipt");

        TextView receipt = new TextView(this);
        // A fixed-width font keeps the columns of the receipt text lined up as they are on paper.
        receipt.setTypeface(Typeface.MONOSPACE);
        receipt.setText(text);
        // setPadding takes pixels, so the margin is 24 px whatever the screen density.
        receipt.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(receipt);

        Button print = new Button(this);
        print.setText(R.string.print);
        print.setOnClickListener(v -> {
            try {
                // Only an IOException is caught; when the Bluetooth send throws, the send to the
                // Nets terminal after it is skipped.
                ReceiptFormatter formatter = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
                formatter.load(text);
                formatter.feed(3);
                formatter.sendToPrinter(AppGlobals.Printer);
                formatter.sendToNetsPrinter(AppGlobals.NetsPCI);
            } catch (IOException e) {
                log.error("PrintReceipt", e);
                ApeAndroid.showDialogOk(R.string.error_title, R.string.printer_bt_error, this);
            }
        });
        Button close = new Button(this);
        close.setText(R.string.close_button);
        close.setOnClickListener(v -> finish());

        LinearLayout buttons = new LinearLayout(this);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(print, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the scroll view take all height left after the button row,
        // so the buttons stay at the bottom however long the receipt is.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(buttons);
        setContentView(layout);
    }
}
