/*
 * Runs the driver's messaging screens end to end through a fresh AppDriver per test, with the test
 * dispatch server in app.dispatch both pushing data and recording what the app sends back. A
 * pushed message is followed from its popup into the mailbox, where it is read and answered, and
 * the own copy returns. Outgoing messages are checked for their receiver list. Bulletins are
 * hidden, deleted and then restored across two visits to the screen, and a memo saved for a future
 * date is reloaded from a freshly opened memo screen. Each test starts with app.login() and works
 * from the MainActivity it returns.
 */
package fi.dallatra.ape.reports;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.roomorama.caldroid.CaldroidFragment;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BulletinsActivity;
import fi.dallatra.ape.MailboxActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MemoActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeFormat;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from the dispatcher and other cars, the server's bulletins, the driver's memos. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Created before and stopped after every test, so no test inherits another's login, mailbox or
     * server state.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps a main screen button once the car configuration has enabled it. */
    private static <T extends Activity> T open(MainActivity main, int button, Class<T> cls) throws Exception {
        // The wait comes first because these buttons become enabled only once the car
        // configuration has arrived after login. AppDriver.next then hands back the activity of
        // the requested class that the click started from main.
        View b = main.findViewById(button);
        AppDriver.waitFor("button enabled", b::isEnabled);
        b.performClick();
        return AppDriver.next(main, cls);
    }

    /**
     * Any view under the id must be a TextView; anything else fails with a ClassCastException, and
     * an id absent from the view fails with a NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedMessageIsReadFromTheEnvelopeAndAnswered() throws Exception {
        MainActivity main = app.login();
        // Taken right after login, before the push, because the mailbox may already hold messages;
        // every later count is measured from this baseline.
        int before = AppGlobals.Mailbox.getGroupCount();
        // The command names the target car and then the text; the popup is expected to show that
        // text after the sender prefix added by the app.
        app.dispatch.command("talk ABC-123 Kokous klo 15");
        AppDriver.waitFor("popup shown", () -> {
            PopupWindow p = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
            return p != null && p.isShowing() && text(p.getContentView(), R.id.message_popup).equals("Välitys: Kokous klo 15");
        });

        shadowOf(main).clickMenuItem(R.id.action_imsg);
        MailboxActivity mailbox = AppDriver.next(main, MailboxActivity.class);
        ExpandableListView inbox = mailbox.findViewById(R.id.activity_mailbox_messagelist);
        assertEquals(before + 1, inbox.getExpandableListAdapter().getGroupCount());
        // The status image marks the newest group, at position 0, as unread; clicking that group
        // expands it, and idling the main looper runs the work the click posted, after which the
        // image is hidden.
        assertEquals(View.VISIBLE, inbox.getChildAt(0).findViewById(R.id.customer_status_image).getVisibility());
        inbox.performItemClick(inbox.getChildAt(0), 0, inbox.getItemIdAtPosition(0));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, inbox.getChildAt(0).findViewById(R.id.customer_status_image).getVisibility());

        // With group 0 expanded, its child row (the message body with its reply field) sits at
        // list position 1, directly below the header.
        View message = inbox.getChildAt(1);
        assertEquals("Kokous klo 15", text(message, R.id.lblListItem));
        ((EditText) message.findViewById(R.id.mailbox_reply_field)).setText("Tulen");
        message.findViewById(R.id.mailbox_reply_button).performClick();
        AppDriver.waitFor("reply kept by the server", () -> app.dispatch.talks().size() == 1);
        DispatchServer.Talk reply = app.dispatch.talks().get(0);
        String own = String.valueOf(AppDriver.session().ShortUserId);
        // The reply goes to "0" first and then to the car's own short user id. The order is part
        // of the assertion, so a reply that lists the same ids in another order fails.
        assertEquals(Arrays.asList("0", own), reply.targets);
        assertEquals("Tulen", reply.text);
        // the own copy comes back as read
        AppDriver.waitFor("own copy received", () -> AppGlobals.Mailbox.getGroupCount() == before + 2);
        // The row is built directly from the shared adapter, with no view to reuse, so it reflects
        // the adapter's data even if the on-screen list has not yet been refreshed; group 0 holds
        // the newest entry, the returned copy.
        View copy = AppGlobals.Mailbox.getGroupView(0, false, null, inbox);
        assertEquals("Matti Meikäläinen", text(copy, R.id.lblListHeader));
        assertEquals(View.INVISIBLE, copy.findViewById(R.id.customer_status_image).getVisibility());
    }

    @Test
    public void sendPageNeedsReceiversAndReachesTheTypedCars() throws Exception {
        MainActivity main = app.login();
        shadowOf(main).clickMenuItem(R.id.action_imsg);
        MailboxActivity mailbox = AppDriver.next(main, MailboxActivity.class);
        EditText receivers = mailbox.findViewById(R.id.phonebook_searchfield), text = mailbox.findViewById(R.id.phonebook_edittext);
        text.setText("Olen asemalla");
        // The first send has text but no receivers, so it must stop at the toast; nothing reaches
        // the server, which is why talks() later holds exactly one entry.
        mailbox.findViewById(R.id.phonebook_send_button).performClick();
        assertEquals(mailbox.getString(R.string.no_receivers), ShadowToast.getTextOfLatestToast());

        // Receivers are typed comma-and-space separated. In the assertion below they arrive as
        // "102" and "103", followed by the car's own short user id.
        receivers.setText("102, 103");
        mailbox.findViewById(R.id.phonebook_send_button).performClick();
        AppDriver.waitFor("message sent", () -> app.dispatch.talks().size() == 1);
        DispatchServer.Talk talk = app.dispatch.talks().get(0);
        assertEquals(Arrays.asList("102", "103", String.valueOf(AppDriver.session().ShortUserId)), talk.targets);
        assertEquals("Olen asemalla", talk.text);
        // The message field is empty only after a successful send; after the refused send above it
        // still held the text.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void hiddenBulletinStaysHiddenAndDeletedStaysAway() throws Exception {
        MainActivity main = app.login();
        BulletinsActivity bulletins = open(main, R.id.main_bulletins_button, BulletinsActivity.class);
        ListView list = bulletins.findViewById(R.id.bulletins_listview);
        // The server keeps three bulletins but sends two, because the expired one is left out.
        AppDriver.waitFor("bulletins shown", () -> list.getChildCount() == 2);
        // the server's expired bulletin is not sent; the last one it sends is listed first
        assertEquals("Muista tarkistaa renkaiden kunto ennen vuoroa.", text(list.getChildAt(0), R.id.bulletins_message));
        // The first row is hidden and the second deleted. After the idle only the hidden one is
        // still listed, which shows that hiding keeps a bulletin while deleting removes it.
        list.getChildAt(0).findViewById(R.id.bulletins_hide).performClick();
        list.getChildAt(1).findViewById(R.id.bulletins_delete).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        bulletins.finish();

        BulletinsActivity again = open(main, R.id.main_bulletins_button, BulletinsActivity.class);
        ListView list2 = again.findViewById(R.id.bulletins_listview);
        // The request count has to reach two so the wait only passes once the reopened screen's
        // own fetch has reached the server. The single row then shows that the deletion is
        // remembered on the device across fetches.
        AppDriver.waitFor("bulletins shown again", () -> app.dispatch.received("GET_STATUS_BULLETINS").size() >= 2 && list2.getChildCount() == 1);
        assertEquals("Muista tarkistaa renkaiden kunto ennen vuoroa.", text(list2.getChildAt(0), R.id.bulletins_message));
        // A bulletin already hidden loses its hide button; after the menu's revert below, the
        // button is visible again on the same first row.
        assertEquals(View.GONE, list2.getChildAt(0).findViewById(R.id.bulletins_hide).getVisibility());

        // the menu brings both back as they came
        shadowOf(again).clickMenuItem(R.id.action_bulletins_revert);
        AppDriver.waitFor("bulletins restored", () -> list2.getChildCount() == 2);
        assertEquals(View.VISIBLE, list2.getChildAt(0).findViewById(R.id.bulletins_hide).getVisibility());
    }

    @Test
    public void memoSavedForADateComesBack() throws Exception {
        MainActivity main = app.login();
        MemoActivity memo = open(main, R.id.main_memo_button, MemoActivity.class);
        // 2 × 86,400,000 ms puts the memo two days ahead, so its date differs from the today's
        // date a newly opened memo screen starts on.
        Date day = new Date(System.currentTimeMillis() + 2 * 86400000L);
        memo.findViewById(R.id.memo_date).performClick();
        // Idling lets the fragment transaction started by the click commit, so the date picker can
        // be found under its tag; the date is chosen through its listener with no cell view.
        shadowOf(getMainLooper()).idle();
        ((CaldroidFragment) memo.getSupportFragmentManager().findFragmentByTag("TAG")).getCaldroidListener().onSelectDate(day, null);
        assertEquals(ApeFormat.dateFormat().format(day), text(memo.getWindow().getDecorView(), R.id.memo_date));
        ((EditText) memo.findViewById(R.id.memo_textarea)).setText("Auto huoltoon klo 8");
        memo.findViewById(R.id.memo_save_button).performClick();
        // Saving first and then going back must finish the activity; the second visit below has to
        // reload the text from storage, since it opens in a new activity.
        memo.findViewById(R.id.memo_back_button).performClick();
        assertTrue(memo.isFinishing());

        MemoActivity again = open(main, R.id.main_memo_button, MemoActivity.class);
        // A new memo screen starts on today with an empty text area, so the saved text only
        // reappears once the stored date is chosen again.
        assertEquals(ApeFormat.dateFormat().format(new Date()), text(again.getWindow().getDecorView(), R.id.memo_date));
        assertEquals("", text(again.getWindow().getDecorView(), R.id.memo_textarea));
        again.findViewById(R.id.memo_date).performClick();
        shadowOf(getMainLooper()).idle();
        ((CaldroidFragment) again.getSupportFragmentManager().findFragmentByTag("TAG")).getCaldroidListener().onSelectDate(day, null);
        assertEquals("Auto huoltoon klo 8", text(again.getWindow().getDecorView(), R.id.memo_textarea));
    }
}
