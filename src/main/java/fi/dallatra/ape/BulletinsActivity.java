/*
 * Shows status bulletins fetched from the "apecomm0" connection in a list and keeps a state per
 * bulletin in AppGlobals.bulletinPrefs, keyed by the bulletin id as a string: 0 or missing means
 * shown, 1 means its hide button is gone, and 2 means it is left out of the list. onCreate
 * attaches BulletinsAdapter, which reads the bulletins field, and then calls getBulletins. That
 * method installs a reply handler and sends the request; the handler parses the XML reply and
 * swaps in a new list on the UI thread. The revert menu item erases every stored state and fetches
 * again, so deleted bulletins come back.
 */
package fi.dallatra.ape;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeFormat;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BulletinsActivity extends BaseActivity {

    private ListView bulletinsList;
    public ArrayList<Bulletin> bulletins;
    private BulletinsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletins);

        // Created before the adapter is attached, because getCount reads its size as soon as the
        // ListView asks for rows.
        bulletins = new ArrayList<>();

        adapter = new BulletinsAdapter();
        bulletinsList = (ListView)findViewById(R.id.bulletins_listview);
        bulletinsList.setAdapter(adapter);

        getBulletins();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bulletins, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_bulletins_revert) {
            // Clearing the whole bulletin preference store resets every bulletin to state 0, so
            // hidden and deleted ones show again after the fetch below.
            SharedPreferences.Editor prefsEditor = AppGlobals.bulletinPrefs.edit();
            prefsEditor.clear();
            prefsEditor.commit();
            getBulletins();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getBulletins() {
        // The handler dismisses this spinner before it starts parsing, so a parse failure still
        // closes it.
        final ProgressDialog progress = new ProgressDialog(BulletinsActivity.this);
        progress.setCancelable(true);
        progress.setMessage(getString(R.string.wait_a_moment));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        // The handler is registered before the request below is sent, and it captures this call's
        // progress dialog.
        AppGlobals.Comm.get("apecomm0").setBulletinsHandler(new IApeCommHandler() {
            @Override
            public void handleBulletins(String result) {
                progress.dismiss();
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document convertDoc = AppGlobals.AFS.readXmlDocument(result);
                    NodeList nodes = convertDoc.getElementsByTagName("Bulletin");
                    // A new list is built here and swapped into the field on the UI thread. The
                    // adapter reads the field on every call, so it picks up the new list at the
                    // next notify.
                    final ArrayList<Bulletin> fetched = new ArrayList<>();

                    // Walks the Bulletin elements from last to first, so the list shows them in
                    // reverse document order; for 3 nodes i runs 2, 1, 0.
                    for (int i = nodes.getLength() - 1; i > -1; i--) {
                        // Each bulletin is copied into its own empty Document, so
                        // getElementsByTagName("id").item(0) finds this bulletin's own child and
                        // not the first id in the whole reply.
                        Document doc = builder.newDocument();
                        Node node = doc.adoptNode(nodes.item(i).cloneNode(true));
                        doc.appendChild(node);

                        // Start and expire times arrive in the SQL datetime format and are
                        // reformatted with ApeFormat.dateFormat. A missing element or an
                        // unparsable number or date throws, and the catch below then drops the
                        // whole reply, leaving the previous list on screen.
                        Bulletin bulletin = new Bulletin(Integer.valueOf(doc.getElementsByTagName("id").item(0).getTextContent()),
                                                         doc.getElementsByTagName("message").item(0).getTextContent(),
                                                         ApeFormat.dateFormat().format(ApeFormat.sqlDateTimeFormat().parse(doc.getElementsByTagName("start_time").item(0).getTextContent())),
                                                         ApeFormat.dateFormat().format(ApeFormat.sqlDateTimeFormat().parse(doc.getElementsByTagName("expire_time").item(0).getTextContent())));

                        // Only state 2 filters a bulletin out here; a state 1 bulletin stays in
                        // the list and only loses its hide button in getView.
                        if (AppGlobals.bulletinPrefs.getInt(String.valueOf(bulletin.id), 0) != 2) fetched.add(bulletin);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bulletins = fetched;
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // Sends the request; an ApeCommException is only printed here.
            AppGlobals.Comm.get("apecomm0").getStatusBulletins();
        } catch (ApeCommException e) {
            e.printStackTrace();
        }
    }

    /**
     * startTime and expireTime already hold formatted display strings, not dates.
     */
    private class Bulletin {
        public int id;
        public String message;

        public String startTime;
        public String expireTime;

        public Bulletin(int id, String message, String startTime, String expireTime) {
            this.id = id;
            this.message = message;
            this.startTime = startTime;
            this.expireTime = expireTime;
        }
    }

    /**
     * Holds no data of its own: every method reads the activity's bulletins field, so replacing
     * that field and calling notifyDataSetChanged is enough to refresh.
     */
    private class BulletinsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bulletins.size();
        }

        @Override
        public Object getItem(int i) {
            return bulletins.get(i);
        }

        @Override
        public long getItemId(final int position) {
            return bulletins.get(position).id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final Bulletin bulletin = bulletins.get(position);
            // A single editor for this row bind, shared by both button listeners below.
            SharedPreferences.Editor prefsEditor = AppGlobals.bulletinPrefs.edit();

            // The ListView may hand back a recycled row, so every visibility below is set
            // explicitly rather than left over from an earlier bulletin.
            if(view == null) {
                LayoutInflater inflater = LayoutInflater.from(BulletinsActivity.this);
                view = inflater.inflate(R.layout.bulletin, null);
            }

            TextView time = (TextView)view.findViewById(R.id.bulletins_time);
            TextView message = (TextView)view.findViewById(R.id.bulletins_message);
            Button hide = (Button)view.findViewById(R.id.bulletins_hide);
            Button delete = (Button)view.findViewById(R.id.bulletins_delete);

            if (AppGlobals.bulletinPrefs.getInt(String.valueOf(bulletin.id), 0) == 1) {
                hide.setVisibility(View.GONE);
            }
            else {
                hide.setVisibility(View.VISIBLE);
            }

            time.setText(bulletins.get(position).startTime);
            message.setText(bulletins.get(position).message);

            // Hiding stores state 1 and removes the clicked button at once, while the row itself
            // stays.
            hide.setOnClickListener((view1) -> {
                prefsEditor.putInt(String.valueOf(bulletin.id), 1);
                prefsEditor.commit();
                view1.setVisibility(View.GONE);
            });
            // Runs after the state check above and overrides it: when cCompanyName equals one
            // fixed value, the hide button is INVISIBLE whatever the stored state.
            if (AppGlobals.Conf.optString("cCompanyName", "").equals("Northwind Cabs")) hide.setVisibility(View.INVISIBLE);

            // Delete stores state 2, so the next fetch filters the bulletin out, and removes the
            // entry at this row's position from the current list.
            delete.setOnClickListener((view1) -> {
                prefsEditor.putInt(String.valueOf(bulletin.id), 2);
                prefsEditor.commit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bulletins.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            });
            // Uses the same company-name check as for hide; for any other name delete is visible.
            delete.setVisibility(AppGlobals.Conf.optString("cCompanyName", "").equals("Northwind Cabs") ? View.INVISIBLE : View.VISIBLE);

            return view;
        }
    }
}
