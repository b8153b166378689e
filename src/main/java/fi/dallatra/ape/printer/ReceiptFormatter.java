package fi.dallatra.ape.printer;

import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Builds the text of a receipt for a printer model and sends it to the Bluetooth printer or to the
 * NETS terminal's printer. The text itself is plain (toString() gives it for the screen and the
 * files); the model gives the line width, and the character set and start-up commands used when it
 * is sent. Unknown models, and none, print as MTP40.
 */
public class ReceiptFormatter {

    private static final byte ESC = 0x1B;

    // Printer commands (ESC/P style), sent as they are by the callers.
    public static final byte[] DOUBLE_DOUBLESTRIKE_ON = {ESC, 'G'};
    public static final byte[] DOUBLE_HEIGHT_ON = {ESC, 'w', 1};
    public static final byte[] DOUBLE_HEIGHT_OFF = {ESC, 'w', 0};
    public static final byte[] DOUBLE_WIDTH_ON = {ESC, 'W', 1};
    public static final byte[] DOUBLE_WIDTH_OFF = {ESC, 'W', 0};
    public static final byte[] UNDERLINE_ON = {ESC, '-', 1};

    private final int width;
    private final String charset;
    private final byte[] init;
    private final StringBuilder text = new StringBuilder();
    private boolean bigFont = false;
    private int sent = 0; // length of the text already sent to the printer

    private ReceiptFormatter(int width, String charset, byte[] init) {
        this.width = width;
        this.charset = charset;
        this.init = init;
    }

    public static ReceiptFormatter getForModel(String model) {
        switch (model) {
            case "iWL250": // the NETS terminal's own printer, BAXI printer width
                return new ReceiptFormatter(24, "UTF-8", new byte[]{ESC, '@'});
            case "MTPii": // code page 850
                return new ReceiptFormatter(32, "IBM850", new byte[]{ESC, '@', ESC, 't', 2});
            case "MTPii2": // Windows-1252
                return new ReceiptFormatter(32, "windows-1252", new byte[]{ESC, '@', ESC, 't', 16});
            case "MTPii3": // takes UTF-8
                return new ReceiptFormatter(32, "UTF-8", new byte[]{ESC, '@'});
            default: // MTP40: code page 437, the printer's default
                return new ReceiptFormatter(32, "IBM437", new byte[]{ESC, '@'});
        }
    }

    public void printL(String line) {
        text.append(line).append('\n');
    }

    /** The left text, then the right text at the right edge; on two lines if they don't fit on one. */
    public void printLR(String left, String right) {
        if (left.length() + right.length() >= width) {
            printL(left);
            left = "";
        }
        printL(String.format("%-" + Math.max(1, width - right.length()) + "s%s", left, right));
    }

    public void printUnderline() {
        printL(new String(new char[width]).replace('\0', '_'));
    }

    public void feed(int lines) {
        for (int i = 0; i < lines; i++) text.append('\n');
    }

    /** Adds the given text after what is not yet sent; text already sent to the printer is dropped first. */
    public void load(String s) {
        text.delete(0, sent).append(s);
        sent = 0;
    }

    public void enableBigFont(boolean enable) {
        bigFont = enable;
    }

    /** Sends the printer's start-up commands, then the text. Nothing is sent without a printer. */
    public void sendToPrinter(BluetoothService printer) throws IOException {
        send(printer, true);
    }

    /** Sends the text without the start-up commands, keeping the printer's current style. */
    public void sendToPrinterNoInit(BluetoothService printer) throws IOException {
        send(printer, false);
    }

    /** Prints the text on the NETS terminal's printer, if there is a terminal. */
    public void sendToNetsPrinter(NetsCardPaymentService nets) {
        if (nets != null) {
            nets.sendJson("{\"print\":{\"ver\":\"1.00\",\"bigfont\":" + bigFont + ",\"text\":" + JSONObject.quote(text.toString()) + "}}");
        }
    }

    private void send(BluetoothService printer, boolean withInit) throws IOException {
        if (printer == null) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (withInit) out.write(init);
        if (bigFont) {
            out.write(DOUBLE_HEIGHT_ON);
            out.write(DOUBLE_WIDTH_ON);
        }
        out.write(text.toString().getBytes(charset));
        printer.send(out.toByteArray());
        sent = text.length();
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
