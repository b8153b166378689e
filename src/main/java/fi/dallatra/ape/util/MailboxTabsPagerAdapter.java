/*
 * Supplies the two tabs of the mailbox screen and the fragments behind them. Position 0 lists the
 * shared AppGlobals.Mailbox adapter in an ExpandableListView, and it opens the newest message when
 * the adapter was built with autoExpandNewest. Position 1 reads the receiver numbers and the text,
 * checks both, and sends one multicast through the "apecomm0" connection with this car's own short
 * id added. Only the page on screen is resumed, because of the behavior flag given to the
 * superclass.
 */
package fi.dallatra.ape.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The two pages of MailboxActivity: the received messages (the Mailbox adapter itself) and
 * sending a message to other cars.
 */
public class MailboxTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab titles by page position; index 0 is the inbox and index 1 the send page, matching
     * getItem.
     */
    private static final String[] TITLES = {"Saapuneet", "Viestin lähetys"};
    private final boolean autoExpandNewest;

    public MailboxTabsPagerAdapter(FragmentManager fm, boolean autoExpandNewest) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.autoExpandNewest = autoExpandNewest;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 gets the inbox, so getItem and getCount stay in step only
        // while TITLES has two entries.
        if (position == 1) return new SendFragment();
        Fragment f = new InboxFragment();
        // The flag travels in the fragment's arguments rather than a constructor, because the
        // FragmentManager recreates fragments through their empty constructor and keeps only the
        // arguments.
        Bundle args = new Bundle();
        args.putBoolean("autoExpandNewest", autoExpandNewest);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    /** The messages, newest first; the newest is opened when the mailbox was opened for it. */
    public static class InboxFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ExpandableListView list = (ExpandableListView) inflater.inflate(R.layout.fragment_mailbox, container, false);
            list.setAdapter(AppGlobals.Mailbox);
            // Group 0 is the newest message; the group-count check keeps an empty mailbox from
            // being expanded.
            if (getArguments() != null && getArguments().getBoolean("autoExpandNewest") && AppGlobals.Mailbox.getGroupCount() > 0)
                list.expandGroup(0);
            return list;
        }
    }

    /**
     * A message to the cars whose numbers are typed in, separated by commas or spaces. Like a
     * reply, it also goes to this car's own number, so it shows in the received messages.
     */
    public static class SendFragment extends Fragment {
        private final Logger log = Logger.getLogger("Mailbox");

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.fragment_phonebook, container, false);
            final EditText receivers = layout.findViewById(R.id.phonebook_searchfield);
            final EditText message = layout.findViewById(R.id.phonebook_edittext);
            layout.findViewById(R.id.phonebook_send_button).setOnClickListener(v -> {
                List<String> targets = new ArrayList<>();
                // Commas, semicolons and whitespace in any run all split, so "12, 34 ;56" gives
                // 12, 34 and 56; a leading separator yields an empty first token, which the next
                // line drops.
                for (String t : receivers.getText().toString().split("[,;\\s]+"))
                    if (!t.isEmpty()) targets.add(t);
                if (targets.isEmpty()) {
                    Toast.makeText(getContext(), R.string.no_receivers, Toast.LENGTH_SHORT).show();
                } else if (message.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), R.string.message_empty, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The own id is appended only after the receiver check, so a field with no
                        // numbers is still rejected instead of sending to this car alone.
                        targets.add(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId));
                        AppGlobals.Comm.get("apecomm0").sendMulticastMsg(targets.toArray(new String[0]), message.getText().toString());
                        // The message is cleared and the keyboard hidden only when sending threw
                        // nothing; the receivers stay filled in for a further message.
                        message.setText("");
                        ApeUtil.hideKeyboard(getContext(), message);
                    } catch (Exception ex) {
                        // Any failure of the lookup or the send leaves the typed message in place
                        // and shows a long toast.
                        log.error("sendMessage", ex);
                        Toast.makeText(getContext(), R.string.imsg_error_sendfailed, Toast.LENGTH_LONG).show();
                    }
                }
            });
            return layout;
        }
    }
}
