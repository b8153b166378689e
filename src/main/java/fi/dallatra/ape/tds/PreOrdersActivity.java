/*
 * Shows pre-orders from the "apecomm0" connection as an expandable list, where each reply line is
 * one group with one detail child. The adapter installs a pre-orders handler and sends the request
 * when onCreate builds it. It does so again from onRestart, because onStop removes the handler.
 * The handler splits the reply text into lines and, on the UI thread, swaps them into the shared
 * preOrders list and refreshes the views. Each line is a ';'-separated record that getGroupView
 * and getChildView split again every time they draw it. Only one group stays expanded at a time.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PreOrdersActivity extends BaseActivity {

    private Logger log;

    private ExpandableListView listView;
    /**
     * Backing list for the adapter. It is replaced only inside the Runnable posted by the handler,
     * so it changes only on the UI thread.
     */
    private ArrayList<String> preOrders = new ArrayList<>();
    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    private TextView waitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_orders);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        WindowCompat.setDecorFitsSystemWindows(super.getWindow(), false);

        log = LogManager.getLogger("PreOrders");

        waitText = findViewById(R.id.preorders_wait_text);
        waitText.setText(getString(R.string.please_wait));
        listView = (ExpandableListView) findViewById(R.id.preorders_listview);
        listView.setAdapter(new PreOrdersListAdapter(this));

        // This is to make just one group be expanded at a time.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Expanding group i collapses the previous one. For example, with group 2 open,
                // opening group 5 collapses 2 and records 5.
                if (lastExpandedPosition != -1 && i != lastExpandedPosition)
                    listView.collapseGroup(lastExpandedPosition);
                lastExpandedPosition = i;
            }
        });
    }

    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onRestart() {
        // Requested here rather than in onStart because the first request already happens when
        // onCreate builds the adapter. onRestart runs only after an onStop, which removed the
        // handler.
        super.onRestart();
        waitText.setText(getString(R.string.please_wait));
        ((PreOrdersListAdapter) listView.getExpandableListAdapter()).requestPreOrders();
    }

    public void onStop(){
        super.onStop();
        // Clearing the handler keeps late replies away from this stopped screen. The request is
        // sent again in onRestart when the screen is shown again.
        AppGlobals.Comm.get("apecomm0").setPreOrdersHandler(null);
    }


    public class PreOrdersListAdapter extends BaseExpandableListAdapter {

        private final Activity mActivity;

        public PreOrdersListAdapter(Activity activity){
            this.mActivity = activity;
            // The constructor starts the first request, so building the adapter in onCreate is
            // what loads the list.
            requestPreOrders();
        }

        private void requestPreOrders() {
            try {
                // If the request fails, the trace is printed, the list stays empty and the
                // wait text shows the failure.
                getPreOrders();
            } catch (ApeCommException e) {
                e.printStackTrace();
                waitText.setText(R.string.error_when_loading_orders);
            }
        }

        /**
         * Sets the handler before sending the request so the reply has somewhere to go. An
         * ApeCommException from either call goes to requestPreOrders.
         */
        private void getPreOrders() throws ApeCommException {
            AppGlobals.Comm.get("apecomm0").setPreOrdersHandler(new IApeCommHandler() {
                @Override
                public void handlePreOrders(String preOrdersString) {
                    // readLine splits on \n, \r or \r\n, and an empty reply gives no lines at all.
                    BufferedReader reader = new BufferedReader(new StringReader(preOrdersString));
                    String line;
                    ArrayList<String> lines = new ArrayList<>();
                    try {
                        // Lines are collected here and replace the shown list on the UI thread,
                        // so every line becomes one group.
                        while ((line = reader.readLine()) != null) {
                            lines.add(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Posting to listView keeps the TextView changes, list swap and
                    // notifyDataSetChanged on the UI thread. The whole list is replaced, so orders
                    // missing from the new reply disappear.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checks the raw reply, so only a fully empty string shows the
                            // no-orders text.
                            if(preOrdersString.isEmpty())
                                ((TextView)findViewById(R.id.preorders_noorders_text)).setText("Ei ennakkotilauksia.");
                            else
                                ((TextView)findViewById(R.id.preorders_noorders_text)).setText("");

                            waitText.setText("");
                            preOrders.clear();
                            preOrders.addAll(lines);
                            notifyDataSetChanged();
                        }
                    });
                }
            });

            AppGlobals.Comm.get("apecomm0").getPreOrders();

        }

        @Override
        public int getGroupCount() {

            return preOrders.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Every group has exactly one child, which shows all the fields of the same line.
            return 1;
        }

        @Override
        public Object getGroup(int i) {
            return preOrders.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            // The child's data is the group's own line; the child index is not used.
            return preOrders.get(i);
        }

        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public long getChildId(int i, int i1) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Splits the line afresh on each call. Fields used here are 1 time, 3 area, 4 extra text,
         * 5 passenger count, 6 comma-separated tokens and 7 an optional start address.
         * String.split drops trailing empty fields, so "a;10:30;10:15;zone;dest;2;Inva,TX;" gives
         * 7 fields; field 7 is absent and the area text comes from field 3.
         */
        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            View vi = view;
            List<String> preOrderGroup = new ArrayList<>();

            if (vi == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1 )
                    vi = inflater.inflate(R.layout.list_group, null);
                else
                    vi = inflater.inflate(R.layout.list_group_day, null);
            }

            // fields are separated by ';'
            String[] preOrderData = preOrders.get(i).split(";");

            for(int x = 0; x<preOrderData.length; x++)
                Log.d("testiii", "pre" + x + ": " + preOrderData[x]);

            TextView timeText = (TextView) vi.findViewById(R.id.lblListHeaderTime);
            TextView areaText = (TextView) vi.findViewById(R.id.lblListHeader);
            TextView extraText = (TextView) vi.findViewById(R.id.lblListHeaderExtra);
            TextView paxText = (TextView) vi.findViewById(R.id.preorder_pax);
            ImageView token1Image = (ImageView) vi.findViewById(R.id.preorders_token1);
            ImageView token2Image = (ImageView) vi.findViewById(R.id.preorders_token2);

            // Both icons are made visible and then given an image on every call, so a recycled row
            // shows this order's tokens.
            token1Image.setVisibility(View.VISIBLE);
            token2Image.setVisibility(View.VISIBLE);

            if(preOrderData.length > 0){
                timeText.setText(preOrderData[1]);
                if(AppGlobals.Conf.optBoolean("showStartAddressInLists") && preOrderData.length > 7 && preOrderData[7] !=null && !preOrderData[7].isEmpty() )
                    areaText.setText(preOrderData[7]);
                else
                    areaText.setText(preOrderData[3]);
                extraText.setText(preOrderData[4]);
                paxText.setVisibility(View.VISIBLE);
                paxText.setText(preOrderData[5] + " hl\u00f6");
            }

            if(preOrderData.length > 6){
                // Tokens match only as whole list entries. "Inva,TX" lights both icons, while "
                // TX" with a leading space would not match.
                preOrderGroup = Arrays.asList(preOrderData[6].split(","));
            }

            if (vi == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1 )
                    vi = inflater.inflate(R.layout.list_preorder_item, null);
                else
                    vi = inflater.inflate(R.layout.list_preorder_item_day, null);
            }

            if(preOrderGroup.contains("Inva"))
                token1Image.setImageResource(R.drawable.token_inva);
            else
                token1Image.setImageResource(R.drawable.token_blank);

            if(preOrderGroup.contains("TX"))
                token2Image.setImageResource(R.drawable.token_tx);
            else
                token2Image.setImageResource(R.drawable.token_blank);

            // b is the expanded state. An expanded group gets the brighter background and its
            // extra text becomes the ∇ marker; a collapsed one gets the normal background and
            // field 4 back.
            if(b){
                vi.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackgroundBright : R.color.apeLVItemBackgroundBright_Day));
                extraText.setText("\u2207");
            }else{
                vi.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackground : R.color.apeLVItemBackground_Day));
                extraText.setText(preOrderData[4]);
            }

            return  vi;
        }

        /**
         * Splits the same line and shows six labelled rows: fields 0, 1 and 2, then either the
         * start address (field 7) or the area (field 3), chosen by the same rule as the group row,
         * then fields 4 and 5.
         */
        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            View vi = view;
            String preOrderData[] = preOrders.get(i).split(";");

            if (vi == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1 )
                    vi = inflater.inflate(R.layout.list_preorder_item, null);
                else
                    vi = inflater.inflate(R.layout.list_preorder_item_day, null);
            }

            TextView titleTextView = (TextView) vi.findViewById(R.id.preorderListItemLabel);
            TextView itemTextView = (TextView) vi.findViewById(R.id.preorderListItemValue);

            if(AppGlobals.Conf.optBoolean("showStartAddressInLists") && preOrderData.length > 7 && preOrderData[7] !=null && !preOrderData[7].isEmpty() ){
                titleTextView.setText("Tunniste:\nHakuaika:\nKiertoon:\nNouto:\nKohde:\npax:");
                itemTextView.setText(preOrderData[0] + "\n" + preOrderData[1] + "\n" + preOrderData[2] + "\n" +preOrderData[7] +"\n" +preOrderData[4] + "\n" + preOrderData[5]);
            }else{
                titleTextView.setText("Tunniste:\nHakuaika:\nKiertoon:\nAlue:\nKohde:\npax:");
                itemTextView.setText(preOrderData[0] + "\n" + preOrderData[1] + "\n" + preOrderData[2] + "\n" +preOrderData[3] +"\n" +preOrderData[4] + "\n" + preOrderData[5]);
            }

            return vi;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Child rows only display details and cannot be selected.
            return false;
        }
    }

    /**
     * Takes a View so it fits the form used for onClick handlers named in layout XML.
     */
    public void close(View v) {
        finish();
    }
}
