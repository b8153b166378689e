/*
 * Shows the open orders received from the "apecomm0" connection in AppGlobals.Comm and returns the
 * order the user taps. While the screen is started, a java.util.Timer ticks once a second on its
 * own thread and counts down on screen. When the countdown passes zero, the tick installs an
 * open-orders handler and asks for the listing. The handler passes the XML reply to
 * OpenOrdersListAdapter on the UI thread, which parses it into a DOM Document and builds one row
 * per Order element. Tapping a row puts its id attribute into the result intent under
 * RESULT_ORDERID and finishes the screen. onStop cancels the timer and removes the handler.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenOrdersActivity extends BaseActivity {

    private ListView listView;
    /**
     * Extra key under which the tapped row's id attribute is returned, as a string.
     */
    public static final String RESULT_ORDERID = "ORDER_ID";

    private static final String TAG = "OpenOrders";
    private TextView tvTimer;
    private Logger log;
    private DateFormat SQL_DATEFORMAT, df;
    /**
     * Seconds left until the next fetch. Only the timer thread writes it; it is read for display
     * inside a Runnable posted to the UI thread.
     */
    private int updateTimeLeft = 0;
    private Timer updateTimer;
    /**
     * getOpenOrders checks it on the timer thread and onStop clears it on the UI thread, hence
     * volatile.
     */
    private volatile boolean updatesActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_orders);
        WindowCompat.setDecorFitsSystemWindows(super.getWindow(), false);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        log = LogManager.getLogger(TAG);
        SQL_DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

        listView = (ListView) findViewById(R.id.open_orders_listview);
        listView.setAdapter(new OpenOrdersListAdapter(this));
        tvTimer = (TextView)findViewById(R.id.open_orders_timer);
        // Stays until the first timer tick replaces it with the countdown.
        tvTimer.setText(R.string.please_wait);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        // ticks once a second; refetches the open orders every 15 s
        updatesActive = true;
        // Starting at 0 makes the first tick, which runs at once (delay 0), drop to -1 and fetch
        // immediately. The count then shows 15 down to 0, and the next fetch comes on the tick
        // after 0, so a fetch happens every 16 ticks.
        updateTimeLeft = 0;
        // A new Timer is needed on each start because onStop cancels the previous one, and a
        // cancelled Timer cannot take new tasks.
        updateTimer = new Timer();
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    updateTimeLeft--;
                    if (updateTimeLeft < 0) {
                        Log.d(TAG, "Haetaan avoimet...");
                        updateTimeLeft = 15;
                        // A failure here is caught below and logged. The countdown has already
                        // been reset to 15, so the next attempt waits a full cycle.
                        getOpenOrders();
                    }
                    // TextViews may only be changed on the UI thread, so the text is posted rather
                    // than set from the timer thread.
                    tvTimer.post(new Runnable() {
                        public void run() {
                            tvTimer.setText("" + updateTimeLeft + " s");
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "autoupdate", e);
                }
            } // for TimerTask

        }, 0, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        updatesActive = false;
        // cancel stops further ticks, but a tick already running may still finish, which is why
        // getOpenOrders rechecks updatesActive.
        updateTimer.cancel();
        AppGlobals.Comm.get("apecomm0").setOpenOrdersHandler(null);
        log.debug("STOP OpenOrders updater");
    }

    /**
     * Installs the handler first and only then checks updatesActive. If onStop cleared the handler
     * while this tick was running, the check sees false and removes the handler just set, so no
     * handler is left on a stopped screen. An ApeCommException from the request goes to the timer
     * task, which logs it.
     */
    private void getOpenOrders() throws ApeCommException {
        AppGlobals.Comm.get("apecomm0").setOpenOrdersHandler(new IApeCommHandler() {
            public void handleOpenOrders(String openOrdersXml) {
                Log.d(TAG, "Got OO listing");
                // The reply is passed on through listView.post, so parsing and
                // notifyDataSetChanged happen on the UI thread.
                listView.post(new Runnable() {
                    public void run() {
                        ((OpenOrdersListAdapter) listView.getAdapter()).setXmlSource(openOrdersXml);
                    }
                });
            }
        });
        if (!updatesActive) {
            AppGlobals.Comm.get("apecomm0").setOpenOrdersHandler(null);
            return;
        }

        AppGlobals.Comm.get("apecomm0").getOpenOrders();
    }


    /**
     * Adapter over the last parsed open-orders Document. It keeps no list of its own and looks up
     * the Order elements anew on each call, so count, item and id always come from the same
     * document.
     */
    public class OpenOrdersListAdapter extends BaseAdapter {
        private final Activity mActivity;
        private Document document = null;

        public OpenOrdersListAdapter(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * On a parse failure the error is logged and the previous document and rows stay shown.
         * notifyDataSetChanged runs only after a successful parse.
         */
        public void setXmlSource(String xmlSource) {
            try {
                document = AppGlobals.AFS.readXmlDocument(xmlSource);
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "Failed xml", e);
            }
        }

        @Override
        public int getCount() {
            if (document == null)
                return 0;
            // getElementsByTagName finds Order elements at any depth under the root, in document
            // order. Before the first reply the list is empty.
            return (document.getDocumentElement().getElementsByTagName("Order").getLength());
        }

        @Override
        public Object getItem(int i) {
            if (document == null)
                return null;
            return (document.getDocumentElement().getElementsByTagName("Order").item(i));
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int i) {
            if (document == null)
                return 0;

            // The id attribute must be a decimal number, otherwise Long.valueOf throws
            // NumberFormatException.
            return Long.valueOf(((Element) getItem(i)).getAttribute("id"));
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi = view;
            try {
                Element el = (Element) getItem(i);
                String tokens;

                // The layout is chosen by theme only when a row is first inflated; a recycled row
                // keeps the layout it was made with.
                if (vi == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (ApeUtil.getTheme() == 1 )
                        vi = inflater.inflate(R.layout.openorders_list_group, null);
                    else
                        vi = inflater.inflate(R.layout.openorders_list_group_day, null);
                }

                tokens = el.getAttribute("tokens");
                TextView timeText = (TextView) vi.findViewById(R.id.oolg_clocktime);
                TextView areaText = (TextView) vi.findViewById(R.id.oolg_area);

                TextView descriptionText = (TextView) vi.findViewById(R.id.oolg_desc);

                TextView personsText = (TextView) vi.findViewById(R.id.oolg_persons);


                Log.wtf(TAG,el.getAttribute("selite"));
                Log.wtf(TAG,el.getAttribute("osoite"));

                timeText.setText(el.getAttribute("duedate"));
                // When KemiCheck holds, the description is hidden with INVISIBLE, which keeps its
                // space in the row.
                if(KemiCheck(AppGlobals.Conf.optString("cCompanyName", ""))){
                    // hide description text
                    descriptionText.setVisibility(View.INVISIBLE);
                }else{
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(el.getAttribute("selite"));
                }

                // showStartAddressInLists is on
                if (AppGlobals.Conf.optBoolean("showStartAddressInLists") && el.getAttribute("osoite") != null && !el.getAttribute("osoite").isEmpty())
                    areaText.setText(el.getAttribute("osoite"));
                else
                    areaText.setText(el.getAttribute("area"));

                personsText.setText(el.getAttribute("count") + " hl\u00f6");
                // Each icon is set on every call, blank when its token is missing, so a recycled
                // row never keeps icons from an earlier order. The checks are substring matches,
                // so tokens "Inva,TX" show the first two icons and a blank third.
                ImageView iv = (ImageView) vi.findViewById(R.id.oolg_token1);
                iv.setImageResource(tokens.contains("Inva") ? R.drawable.token_inva : R.drawable.token_blank);
                iv = (ImageView) vi.findViewById(R.id.oolg_token2);
                iv.setImageResource(tokens.contains("TX") ? R.drawable.token_tx : R.drawable.token_blank);
                iv = (ImageView) vi.findViewById(R.id.oolg_token3);
                iv.setImageResource(tokens.contains("Neppari") ? R.drawable.token_4p : R.drawable.token_blank);
                // The tag carries the id to onTakeOrderClicked. The listener is set on the row
                // itself, so taps are handled here rather than by the ListView's item click.
                vi.setTag(el.getAttribute("id"));
                vi.setClickable(true);
                vi.setOnClickListener(v -> onTakeOrderClicked(v));
            } catch (Exception e) {
                Log.e(TAG, "getView", e);
            }
            return vi;
        }

        /**
         * True only when all three hold: cname equals the one name literal below, the device's
         * local day is Monday to Friday, and the hour is 7 to 16 inclusive (07:00 to 16:59). For
         * example, Wednesday 16:45 gives true and 17:00 gives false.
         */
        public boolean KemiCheck(String cname) {
            // used for not showing description text in listview
            // on weekdays between 7 and 16 o'clock
            Calendar cal = Calendar.getInstance();
            int curHour = cal.get(Calendar.HOUR_OF_DAY);
            return (cname.equals("Example Cab Company") &&
                    (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                            || cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
                            || cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
                            || cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
                            || cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) &&
                    (curHour >= 7 && curHour <= 16));
        }
    }

    /**
     * Returns the tapped row's id as a string under RESULT_ORDERID with RESULT_OK and closes the
     * screen. finish leads to onStop, which stops the updates.
     */
    private void onTakeOrderClicked(View v) {
        Log.d(TAG,"LV click " + v.getTag());

        Intent returnIntent = new Intent();
        returnIntent.putExtra(RESULT_ORDERID, ""+v.getTag());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Takes a View so it fits the form Android uses for onClick handlers named in layout XML.
     */
    public void close(View v) {
        finish();
    }
}
