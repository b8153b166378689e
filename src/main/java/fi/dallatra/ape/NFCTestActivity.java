/*
 * Tests the NFC reader in reader mode. onCreate reports whether an adapter exists and is switched
 * on. onResume turns reader mode on for NFC-A, B, F and V tags, with this activity as the
 * callback, and onPause turns it off. Each tag's id and technology list is written to the text
 * view on the UI thread.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import fi.dallatra.ape.util.ApeUtil;

import java.util.Arrays;

/**
 * NFC reader test: while the screen is open, every card or tag brought to the reader is shown with
 * its id and technologies.
 */
public class NFCTestActivity extends Activity implements NfcAdapter.ReaderCallback {

    private NfcAdapter nfcAdapter;
    private TextView nfcText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the window and content view
        // are created.
        ApeUtil.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfctest);
        setTitle(R.string.title_activity_nfctest);
        nfcText = (TextView) findViewById(R.id.nfc_text);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A null adapter means there is no reader; onResume and onPause then skip reader mode.
        if (nfcAdapter == null)
            nfcText.setText("Laitteessa ei ole NFC-lukijaa.");
        else if (!nfcAdapter.isEnabled())
            nfcText.setText("NFC on pois päältä. Kytke NFC päälle laitteen asetuksista.");
        else
            nfcText.setText("Tuo kortti lukijalle.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reader mode works only while the activity is in the foreground, hence this pairing with
        // disableReaderMode in onPause.
        if (nfcAdapter != null)
            nfcAdapter.enableReaderMode(this, this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null)
            nfcAdapter.disableReaderMode(this);
    }

    /** Called on a binder thread for each tag found. */
    @Override
    public void onTagDiscovered(Tag tag) {
        StringBuilder id = new StringBuilder();
        // Each id byte becomes two uppercase hex digits, e.g. bytes 0x04, 0xA1 give "04A1"; a
        // negative byte prints unsigned.
        for (byte b : tag.getId())
            id.append(String.format("%02X", b));
        final String text = "Kortti luettu\nTunniste: " + id + "\nTekniikat: " + Arrays.toString(tag.getTechList());
        // Views may only be touched on the UI thread, and this callback runs on a binder thread.
        runOnUiThread(() -> nfcText.setText(text));
    }
}
