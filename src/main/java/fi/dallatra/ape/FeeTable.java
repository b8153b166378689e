/*
 * Keeps one fee table as a static JSON object shared by the whole app, filled either from a JSON
 * file or from an XML document and written back as JSON. The lookups expect the shape
 * {"Fees":{"Fee":[...]},"Extras":{"Extra":[...]},"InitialFees":{"InitialFee":[...]}}, where each
 * item carries id, price, label and hide. One of the two load methods has to run before any lookup
 * or save, because the other methods read the static field directly. Label lists skip items whose
 * hide is nonzero, and price lookups return 0 when the id is absent.
 */
package fi.dallatra.ape;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeeTable implements Serializable {

    private static final String FEETABLE_FILE = "feetable.json";
    /**
     * Null until the first successful load, then replaced as a whole by each later one.
     */
    private static JSONObject feeTable;

    /**
     * Prefers the copy opened through AFS.openMiscFile, which saveFeeTable writes, and falls back
     * to the bundled feetable.json resource only when opening that copy throws.
     */
    public static void loadFeeTable() {
        InputStream is = null;
        try {
            //for first time load
            Log.i("FEETABLE", "Trying first-time load..");
            is = AppGlobals.AFS.openMiscFile(FEETABLE_FILE);
        } catch (Exception e) {

            Log.e("FEETABLE", "First-time load failed", e);
            Log.i("FEETABLE", "Trying resource load..");

            is = FeeTable.class.getClassLoader().getResourceAsStream("res/raw/" + FEETABLE_FILE);
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined with no separator; JSON treats line breaks between tokens as
            // whitespace, so the parsed result is unchanged.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            // Only a complete parse replaces the table; any read or parse failure is printed and
            // the previous table, possibly null, stays in place.
            feeTable = new JSONObject(sb.toString());
            Log.wtf ("FEETABLE", feeTable.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Converts a root whose child groups hold item elements into the table shape; for example
     * <Fees><Fee id="a" price="2.5" label="L"/></Fees> becomes
     * {"Fees":{"Fee":[{"id":"a","price":"2.5","label":"L","hide":""}]}}.
     */
    public static void loadFeeTableXml(String filepath) throws Exception {
        Document feetableXML = AppGlobals.AFS.readXmlDocument(filepath);
        JSONObject feeTable = new JSONObject();
        NodeList nodes = feetableXML.getDocumentElement().getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            // Text nodes between groups have no children, so this test keeps them away from the
            // Element cast below.
            if (nodes.item(i).hasChildNodes()) {
                Element element = (Element) nodes.item(i);

                JSONArray feearray = new JSONArray();
                JSONObject extra = new JSONObject();

                NodeList list = element.getChildNodes();
                // Ends up as the tag of the last element child, so every item of a group is stored
                // under that single key.
                String fee = "";
                for (int j = 0; j < list.getLength(); j++) {
                    if (list.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) list.item(j);
                        fee = childElement.getTagName();
                        JSONObject feeItem = new JSONObject();
                        // DOM getAttribute gives an empty string for a missing attribute, and
                        // prices stay strings here; getDouble in the lookups converts them.
                        feeItem.put("id", childElement.getAttribute("id"));
                        feeItem.put("price", childElement.getAttribute("price"));
                        feeItem.put("label", childElement.getAttribute("label"));
                        try {
                            // A missing hide is stored as an empty string, which optInt in the
                            // label lists reads as 0, so such items are shown.
                            feeItem.put("hide", childElement.getAttribute("hide"));

                        } catch (Exception e) {
                            feeItem.put("hide", "0");
                        }
                        feearray.put(feeItem);


                    }
                }
                extra.put(fee, feearray);
                feeTable.put(element.getTagName(), extra);
            }
        }
        // The static table is swapped only after the whole document is converted, so an exception
        // part-way leaves the old table.
        FeeTable.feeTable = feeTable;
    }

    /**
     * Writes with a one-space indent under the name loadFeeTable tries first, so later loads pick
     * this copy over the bundled resource.
     */
    public static void saveFeeTable() throws Exception {
        if (feeTable == null) {
            throw new NullPointerException("no feeTable is loaded, so cannot save, either!");
        }
        AppGlobals.AFS.saveMiscFile(FEETABLE_FILE, feeTable.toString(1));
    }

    public static List<String> getFeeLabels() {
        List<String> retlist = new ArrayList<>();
        int meterType = AppGlobals.Conf.optInt("meterType", 1);

        // Types 1, 2, 7 and 8 list every visible fee, type 6 also drops fees whose id contains
        // "_night", and any other type returns an empty list; an unset type counts as 1.
        if (meterType == 1 ||
                meterType == 7||
                meterType == 8||
                meterType == 2){
            try {
                JSONArray array = feeTable.getJSONObject("Fees").getJSONArray("Fee");
                Log.wtf("feearray", "feearray: " + array.toString());
                for (int i = 0; i < array.length(); i++) {
                    // optInt yields 0 for a missing or non-numeric hide, so those items are
                    // listed.
                    if (array.getJSONObject(i).optInt("hide") == 0){
                        retlist.add(array.getJSONObject(i).getString("label"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (meterType == 6){
            try {
                JSONArray array = feeTable.getJSONObject("Fees").getJSONArray("Fee");
                Log.wtf("feearray", "feearray: " + array.toString());
                for (int i = 0; i < array.length(); i++) {
                    // For example, under type 6 a visible fee with id "base_night" is left out
                    // while "base" is kept.
                    if (array.getJSONObject(i).optInt("hide") == 0 && !array.getJSONObject(i).getString("id").contains("_night")) {
                        retlist.add(array.getJSONObject(i).getString("label"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retlist;
    }

    public static List<String> getExtraLabels() {
        List<String> retlist = new ArrayList<>();
        try {
            JSONArray array = feeTable.getJSONObject("Extras").getJSONArray("Extra");
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).optInt("hide") == 0){
                    retlist.add(array.getJSONObject(i).getString("label"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retlist;
    }

    /**
     * Returns the price of the first fee with the given id, or 0 if none is found.
     */
    public static float getFee(String idToGet){
        double retval=0;

        try {
            JSONArray array = feeTable.getJSONObject("Fees").getJSONArray("Fee");
            int i = 0;
            // Stops at the first match; with no match i ends at array.length(), and getJSONObject
            // on that index throws JSONException, leaving retval at 0, so a three-item array
            // without the id returns 0.
            while (i < array.length() && !array.getJSONObject(i).getString("id").equals(idToGet)) {
                i++;
            }

            // getDouble also accepts the string prices written by loadFeeTableXml; the double is
            // narrowed to float on return.
            retval = array.getJSONObject(i).getDouble("price");


        } catch (JSONException e) {
            Log.wtf("id", "Tried to load id: " + idToGet);
            Log.wtf("error", e.getMessage());
            e.printStackTrace();
        }
        return (float) retval;
    }

    /**
     * Returns the price of the first extra with the given id, or 0 if none is found.
     */
    public static float getExtraPrice(String idToGet){
        double retval=0;

        try {
            JSONArray array = feeTable.getJSONObject("Extras").getJSONArray("Extra");
            int i = 0;

            // Same first-match scan as getFee, over the Extras group.
            while (i < array.length() && !array.getJSONObject(i).getString("id").equals(idToGet)) {
                i++;
            }

            retval = array.getJSONObject(i).getDouble("price");


        } catch (JSONException e) {
            e.printStackTrace();
            Log.d ("testi", "sdfdsf");
        }
        return (float) retval;
    }

    /**
     * Returns the price of the first initial fee with the given id, or 0 if none is found.
     */
    public static float getInitialFee(String idToGet) {

        double retval = 0;

        try {
            JSONArray array = feeTable.getJSONObject("InitialFees").getJSONArray("InitialFee");
            int i = 0;
            // Same scan over InitialFees; a missing group also throws JSONException and yields 0.
            while (i < array.length() && !array.getJSONObject(i).getString("id").equals(idToGet)) {
                i++;
            }

            retval = array.getJSONObject(i).getDouble("price");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (float) retval;
    }

    /**
     * Returns the shared object itself, so changes made through it are what saveFeeTable writes.
     */
    public static JSONObject getFeeTable() {
        return feeTable;
    }
}
