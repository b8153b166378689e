/*
 * Hosts the mailbox screen: a toolbar plus a ViewPager whose tabs come from
 * MailboxTabsPagerAdapter, which receives the autoExpandNewest flag from the starting intent.
 * Creating it resets the shared unread count on AppGlobals.Mailbox. Closing through
 * OnCloseClicked, or destruction by any route, clears IsCurrentlyOpen so that new messages show
 * popups again.
 */
package fi.dallatra.ape;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.viewpager.widget.ViewPager;

import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.MailboxTabsPagerAdapter;

import org.apache.log4j.Logger;

/**
 * This class handles view of all received messages
 */
public class MailboxActivity extends BaseActivity {

    private static final int ACTIVITYRESULT_BLUETOOTH = 101;
    private final String TAG = "MailboxActivity";
    private ExpandableListView listview;
    private boolean autoExpandNewest;
    private MailboxTabsPagerAdapter adapter;
    private String[] tabs = {"Saapuneet", "Viestin lähetys"};
    private ViewPager viewPager;
    private Logger log;
    /**
     * True between onStart and onStop.
     */
    private boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_mailbox);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Must run before AppGlobals.Mailbox is used a few lines below.
        AppGlobals.initialize(this);
        log = Logger.getLogger(this.getLocalClassName());

        // Defaults to false when the activity is started without the extra.
        autoExpandNewest = getIntent().getBooleanExtra("autoExpandNewest", false);

        // Opening the screen counts every message as seen, whether or not it is expanded.
        AppGlobals.Mailbox.setNewMessageCount(0);
        viewPager = (ViewPager) findViewById(R.id.activity_mailbox_viewpager);
        adapter = new MailboxTabsPagerAdapter(getSupportFragmentManager(), autoExpandNewest);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backgroundTimer();

    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "MailboxActivity reopened (NewIntent)");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the action_imsg menu item on this screen.
        MenuItem menuItem = menu.findItem(R.id.action_imsg);
        menuItem.setVisible(false);


        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Takes a View, matching the signature used by a layout onClick attribute; the flag is cleared
     * before finish so popups resume immediately.
     */
    public void OnCloseClicked(View view) {
        Log.d("Mailbox", "OnClose");
        AppGlobals.Mailbox.IsCurrentlyOpen = false;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Mailbox", "onDestroy");
        AppGlobals.Mailbox.setNewMessageCount(0);
        AppGlobals.Mailbox.IsCurrentlyOpen = false;
    }


}
