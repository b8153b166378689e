/*
 * Shows station and area queue information received over the "apecomm0" connection as a list.
 * onCreate sets up the list and its adapter and calls requestStationInfo, which registers a reply
 * handler and sends the request. The reply arrives as a JSON array string in handleStationInfo,
 * which posts the adapter update and clears the wait text. onStop removes the handler, and
 * onRestart asks again only while the list is empty. The adapter inserts two header rows of type
 * "-1" among the received rows and draws headers and station rows differently.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeUtil;

import java.util.ArrayList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class StationInfoActivity extends BaseActivity {

    private Logger log;
    private ListView listview;
    private StationInfoListAdapter sila;
    /**
     * Shows the please-wait text, the error text, or nothing once a reply has been added.
     */
    private TextView waitText;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_station_info);
        log = LogManager.getLogger("StationInfo");
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Lets the content extend under the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        waitText = findViewById(R.id.stationinfo_wait_text);
        listview = findViewById(R.id.stationinfo_listview);
        // The adapter exists before requestStationInfo runs, so the handler always has a list to
        // add to.
        sila = new StationInfoListAdapter(this);
        listview.setAdapter(sila);

        requestStationInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A list that already holds a reply keeps it; only an empty list, for example after an
        // error or with no reply yet, triggers a new request.
        if (sila.getCount() == 0)
            requestStationInfo();
    }

    private void requestStationInfo() {
        waitText.setText(getString(R.string.please_wait));
        // A comm failure prints the stack trace and shows an error in place of the wait text.
        try {
            getStationInfo();
        } catch (ApeCommException e) {
            e.printStackTrace();
            waitText.setText(R.string.error_retrieving_data);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the handler registered in getStationInfo. It is registered again by onCreate,
        // or by onRestart while no reply has arrived.
        AppGlobals.Comm.get("apecomm0").setStationInfoHandler(null);
    }

    /**
     * Takes a View so it can act as a click handler; it just finishes the activity.
     */
    public void close(View v) {
        finish();
    }

    private void getStationInfo() throws ApeCommException {
        // The handler is set before the request is sent, so a reply to that request has a handler
        // to reach.
        AppGlobals.Comm.get("apecomm0").setStationInfoHandler(new IApeCommHandler() {
            @Override
            public void handleStationInfo(final String stationInfo) {
                // The list update and the text change run through listview.post, so they execute
                // on the thread that owns the views, wherever handleStationInfo is called from.
                listview.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each reply is appended, not swapped in: a second reply adds another full
                        // set of rows with both headers.
                        sila.add(stationInfo);
                        waitText.setText("");
                    }
                });
            }
        });

        AppGlobals.Comm.get("apecomm0").getStationInfo();
    }

    class StationInfoListAdapter extends BaseAdapter {
        private Activity mActivity;
        /**
         * Holds every displayed row in order, headers included; getCount, getItem and getView all
         * index into it.
         */
        private JSONArray array;

        public StationInfoListAdapter(Activity activity) {
            mActivity = activity;
            array = new JSONArray();
        }

        /**
         * Parses the reply and builds the rows in a separate list, putting them into array only at
         * the end. Any parse error or station without a "type" is logged, and nothing from that
         * reply is added.
         */
        public void add(String status) {
            try {
                JSONArray stations = new JSONArray(status);
                ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                // The header carries the same keys as a station row, with empty strings, but
                // getView reads only its desc and type.
                JSONObject stationsHeader = new JSONObject();
                stationsHeader.put("type", "-1");
                stationsHeader.put("desc", "ASEMAT");
                stationsHeader.put("cnt", "");
                stationsHeader.put("ft", "");
                stationsHeader.put("first", "");
                stationsHeader.put("firstTokens", "");
                rows.add(stationsHeader);
                for(int i = 0; i < stations.length(); i++) {
                    rows.add(stations.getJSONObject(i));
                }
                // ALUEET-otsikon paikka: ensimmäisen tyypin "1" rivin kohdalle, muuten viimeisen aseman eteen
                int pos = 1;
                // For types ["0","0","1"] the loop breaks at i=2, giving pos=3: index 0 of rows is
                // the header, so this is the first type "1" row. Without any "1" the last station
                // lands after the header. For an empty reply pos stays 1.
                for(int i = 0; i < stations.length(); i++) {
                    pos = i + 1;
                    String type = stations.getJSONObject(i).getString("type");
                    if(type.equals("1")) {
                        break;
                    }
                }
                JSONObject areasHeader = new JSONObject();
                areasHeader.put("type", "-1");
                areasHeader.put("desc", "ALUEET");
                areasHeader.put("cnt", "");
                areasHeader.put("ft", "");
                areasHeader.put("first", "");
                areasHeader.put("firstTokens", "");
                // Inserting at pos moves the row at pos and every later row down by one, so the
                // ALUEET header lands directly before them.
                rows.add(pos, areasHeader);
                for(int i=0;i<rows.size();i++) {
                    array.put(rows.get(i));
                }
                // Tells the ListView to redraw from the grown array.
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("SILA", "VITUIKS meni", e);
            }
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int i) {
            try {
                // An index outside the array makes get throw; that is logged and null is returned.
                return array.get(i);
            } catch (Exception e) {
                Log.e("SILA", "getItem fail: " + e.getMessage());
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            // Rows have no ids of their own, so the position serves as one.
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            View sv;
            // A layout is inflated only when there is no view to reuse; theme 1 picks
            // list_item_stationinfo and any other theme picks the day layout. A reused view keeps
            // whatever layout it was first inflated with.
            if (v == null) {
                LayoutInflater li = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1)
                    sv = li.inflate(R.layout.list_item_stationinfo, null);
                else
                    sv = li.inflate(R.layout.list_item_stationinfo_day, null);
            } else {
                sv = v;
            }

            // Käsittele i:s item arrayslistassa.
            try {
                JSONObject stnEntry = (JSONObject) array.get(i);
                TextView area = sv.findViewById(R.id.sil_area);
                area.setText(stnEntry.getString("desc"));
                // Header rows hide the count, first-car and token views, and get a colored
                // background and centered text. Because views are reused, the else branch resets
                // the visibility, background and gravity that this branch changes.
                if(stnEntry.getString("type").equals("-1")) {
                    sv.findViewById(R.id.sil_count).setVisibility(View.GONE);
                    sv.findViewById(R.id.sil_firstcar).setVisibility(View.GONE);
                    sv.findViewById(R.id.sil_token1).setVisibility(View.GONE);
                    sv.findViewById(R.id.sil_token2).setVisibility(View.GONE);
                    sv.findViewById(R.id.sil_token3).setVisibility(View.GONE);
                    sv.setBackgroundColor(Color.parseColor("#aa0000aa"));
                    area.setGravity(Gravity.CENTER);
                } else {
                    area.setGravity(Gravity.LEFT);
                    sv.findViewById(R.id.sil_count).setVisibility(View.VISIBLE);
                    sv.findViewById(R.id.sil_firstcar).setVisibility(View.VISIBLE);
                    sv.findViewById(R.id.sil_token1).setVisibility(View.VISIBLE);
                    sv.findViewById(R.id.sil_token2).setVisibility(View.VISIBLE);
                    sv.findViewById(R.id.sil_token3).setVisibility(View.VISIBLE);
                    sv.setBackgroundColor(Color.parseColor("#00000000"));
                    ((TextView) sv.findViewById(R.id.sil_count)).setText(getString(R.string.stationinfo_carcount, stnEntry.getString("cnt")));
                    ((TextView) sv.findViewById(R.id.sil_firstcar)).setText(getString(R.string.stationinfo_firstcar, stnEntry.getString("ft") + " auto " + stnEntry.getString("first")));
                    String tokensStr = stnEntry.getString("firstTokens");
                    ImageView token1Icon = sv.findViewById(R.id.sil_token1);
                    ImageView token2Icon = sv.findViewById(R.id.sil_token2);
                    ImageView token3Icon = sv.findViewById(R.id.sil_token3);
                    // Tokens are found by substring, so "Inva,TX" shows the first two icons and a
                    // blank third. Each icon is set to blank when its token is missing, so a
                    // reused view does not keep an old icon.
                    if (tokensStr.contains("Inva")) {
                        token1Icon.setImageResource(R.drawable.token_inva);
                    } else token1Icon.setImageResource(R.drawable.token_blank);
                    if (tokensStr.contains("TX")) {
                        token2Icon.setImageResource(R.drawable.token_tx);
                    } else token2Icon.setImageResource(R.drawable.token_blank);
                    if (tokensStr.contains("Neppari")) {
                        token3Icon.setImageResource(R.drawable.token_4p);
                    } else token3Icon.setImageResource(R.drawable.token_blank);
                }
            } catch (Exception e) {
                // An error is only logged, and the possibly half-filled view is still returned to
                // the list.
                Log.e("getView", "abc", e);
            }
            return sv;
        }
    }
}
