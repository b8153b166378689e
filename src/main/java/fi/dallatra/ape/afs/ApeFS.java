package fi.dallatra.ape.afs;

import android.content.Context;

import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.tds.Reservation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The app's file store. Files live flat in the app files directory (Context.getFilesDir()), where
 * openFileInput, fileList and the receipt archive also look:
 * misc files (client.conf, feetable.json), stored orders "order_<ID>_<comm>.sto" (order XML),
 * receipts "receipt_<millis>" (receipt text), and the unfinished trip (FeeCounter and Reservation,
 * Java-serialized, named *.save so a factory reset keeps them).
 * The send queues are the comms' own subdirectories; the log files are in root (<dataDir>/ape).
 */
public class ApeFS {

    private static final String FEECOUNTER_FILE = "feecounter.save";
    private static final String RESERVATION_FILE = "reservation.save";

    private final Context context;
    private final File filesDir;
    private final File root;
    private final int travelFilesAtStartup;
    private final int paymentFilesAtStartup;
    private final Logger log = Logger.getLogger("ApeFS");

    public ApeFS(Context context, String root) {
        this.context = context;
        this.filesDir = context.getFilesDir();
        this.root = new File(root);
        this.root.mkdirs();
        travelFilesAtStartup = countQueued("travel_");
        paymentFilesAtStartup = countQueued("payment_");
    }

    /**
     * Travel and payment events still waiting in the send queues carry ids beyond the base ids the
     * server gives at login, so the counts taken at startup are added to those base ids.
     */
    private int countQueued(String prefix) {
        int n = 0;
        File[] dirs = filesDir.listFiles(File::isDirectory);
        if (dirs != null)
            for (File dir : dirs) {
                String[] names = dir.list((d, name) -> name.startsWith(prefix) && name.endsWith(".que"));
                if (names != null) n += names.length;
            }
        return n;
    }

    public int getNumOfTravelFilesAtStartup() {
        return travelFilesAtStartup;
    }

    public int getNumOfPaymentFilesAtStartup() {
        return paymentFilesAtStartup;
    }

    // ---- misc files ----

    public InputStream openMiscFile(String name) throws IOException {
        return context.openFileInput(name);
    }

    public void saveMiscFile(String name, String content) throws IOException {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void deleteFile(String name) {
        context.deleteFile(name);
    }

    /**
     * The answer to the server's "ls": one line per file, "name size", first the app files and
     * then the log directory, the two places FILE_GET reads from.
     */
    public String listFiles() {
        StringBuilder sb = new StringBuilder();
        for (File dir : new File[]{filesDir, root}) {
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File f : files)
                sb.append(f.getName()).append(' ').append(f.isDirectory() ? "<dir>" : String.valueOf(f.length())).append('\n');
        }
        return sb.toString();
    }

    /** Parses XML text (not a file name). */
    public Document readXmlDocument(String xml) throws IOException, SAXException {
        return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Document parse(InputStream in) throws IOException, SAXException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    // ---- storage: orders and receipts ----

    private static String storageName(String prefix, String id, String commName) {
        return prefix + id + "_" + commName + ".sto";
    }

    /** Names (not paths) of the stored files starting with prefix, sorted. */
    public String[] storageListFiles(String prefix) {
        String[] names = filesDir.list((d, name) -> name.startsWith(prefix) && new File(d, name).isFile());
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    public boolean storageFileExists(String prefix, String id, String commName) {
        return new File(filesDir, storageName(prefix, id, commName)).exists();
    }

    public void storageDeleteFile(String prefix, String id, String commName) {
        context.deleteFile(storageName(prefix, id, commName));
    }

    /** Saves an order document as prefix<id>_<comm>.sto. */
    public void storageSaveFile(String prefix, String id, Document doc, String commName) throws Exception {
        try (OutputStream out = context.openFileOutput(storageName(prefix, id, commName), Context.MODE_PRIVATE)) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    /** Saves a text as prefix<id>, e.g. "receipt_" + millis. A failure is only logged. */
    public void storageSaveFile(String prefix, String id, String text) {
        try {
            saveMiscFile(prefix + id, text);
        } catch (IOException e) {
            log.error("storageSaveFile " + prefix + id, e);
        }
    }

    /** Opens a stored XML file by its full name, e.g. "order_42_apecomm0.sto". */
    public Document storageOpenXmlFile(String name) throws IOException, SAXException {
        try (InputStream in = new FileInputStream(new File(filesDir, name))) {
            return parse(in);
        }
    }

    /** Deletes the stored files starting with prefix that were last written before the given time. */
    public void purgeOldFiles(String prefix, Date before) {
        for (String name : storageListFiles(prefix)) {
            File f = new File(filesDir, name);
            if (f.lastModified() < before.getTime()) f.delete();
        }
    }

    // ---- the unfinished trip ----

    public boolean unfinishedTripFound() {
        return new File(filesDir, FEECOUNTER_FILE).exists();
    }

    public void writeFeeCounterToFile(Context ctx, FeeCounter counter) throws IOException {
        writeObject(FEECOUNTER_FILE, counter);
    }

    public void writeReservationToFile(Context ctx, Reservation reservation) throws IOException {
        writeObject(RESERVATION_FILE, reservation);
    }

    /** The saved counter, or null when there is none or it can't be read. */
    public FeeCounter loadFeeCounterFromFile(Context ctx) {
        return (FeeCounter) readObject(FEECOUNTER_FILE);
    }

    /** The saved reservation, or null when the trip had none. */
    public Reservation loadReservationFromFile(Context ctx) {
        return (Reservation) readObject(RESERVATION_FILE);
    }

    /**
     * The trip key (UserId_CarRegNumber_departMillis) names the trip in the log. Only one trip is
     * saved at a time, so both its files are deleted.
     */
    public void deleteSavedTravelInfo(String key) {
        log.info("Deleting saved travel info of " + key);
        context.deleteFile(FEECOUNTER_FILE);
        context.deleteFile(RESERVATION_FILE);
    }

    private void writeObject(String name, Object o) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(o);
        }
    }

    private Object readObject(String name) {
        File f = new File(filesDir, name);
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            log.error("Reading " + name + " failed", e);
            return null;
        }
    }
}
