package fi.dallatra.ape.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.MailboxActivity;
import fi.dallatra.ape.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;

/**
 * F1: a dispatcher's message opens in the mailbox's first page; the second page sends a message
 * to other cars (MTLK), whose copy comes back to this car's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxPagesTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static View page(MailboxActivity mailbox, Class<? extends Fragment> cls) {
        for (Fragment f : mailbox.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls + " not shown");
    }

    @Test
    public void messageIsReadInTheInboxAndSentFromTheSecondPage() throws Exception {
        app.login();
        int before = AppGlobals.Mailbox.getGroupCount();
        app.dispatch.command("talk * Kokous klo 15");
        AppDriver.waitFor("message received", () -> AppGlobals.Mailbox.getGroupCount() == before + 1);

        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class,
                new Intent().putExtra("autoExpandNewest", true)).setup().get();
        ExpandableListView inbox = (ExpandableListView) page(mailbox, MailboxTabsPagerAdapter.InboxFragment.class);
        assertTrue(inbox.isGroupExpanded(0));
        assertEquals(before + 1, inbox.getExpandableListAdapter().getGroupCount());

        LinearLayout send = (LinearLayout) page(mailbox, MailboxTabsPagerAdapter.SendFragment.class);
        EditText receivers = (EditText) send.getChildAt(0), text = (EditText) send.getChildAt(1);
        text.setText("Olen asemalla");
        send.getChildAt(2).performClick();
        assertEquals(mailbox.getString(R.string.no_receivers), ShadowToast.getTextOfLatestToast());

        receivers.setText("1002, 1003");
        send.getChildAt(2).performClick();
        String own = String.valueOf(AppDriver.session().ShortUserId);
        AppDriver.waitFor("message sent", () -> app.dispatch.talks().size() == 1);
        DispatchServer.Talk talk = app.dispatch.talks().get(0);
        assertEquals(Arrays.asList("1002", "1003", own), talk.targets);
        assertEquals("Olen asemalla", talk.text);
        assertEquals("", text.getText().toString());
        // the own copy comes back as read
        AppDriver.waitFor("own copy received", () -> AppGlobals.Mailbox.getGroupCount() == before + 2);
    }
}
