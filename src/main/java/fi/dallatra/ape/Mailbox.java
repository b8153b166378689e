/*
 * Keeps the in-memory list of instant messages and serves it to an ExpandableListView, one group
 * per message with a single child that holds the full body, the reply controls and a print icon.
 * The constructor seeds the list with a help entry, registers a handler on every ApeComm in
 * AppGlobals.Comm, and starts loading a notification sound. Incoming and locally created messages
 * are inserted at index 0 inside UI-thread runnables, which bump the unread count, refresh the
 * list and, when auto-show is on and the mailbox screen is not open, show a drop-down popup in
 * whichever activity was last passed to setActiveActivity. After stop() the handlers are detached
 * and the activity reference is null, so showMailbox only logs and returns.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Group position and index in messages are the same thing, and each group has exactly one child,
 * so both the group and child methods below look up messages by groupPosition alone.
 */
public class Mailbox extends BaseExpandableListAdapter {
    private Activity mActivity = null;
    /**
     * Ordered newest first: the constructor adds the help entry to the empty list, and every later
     * entry is inserted at index 0.
     */
    private Vector<IMsgEntry> messages = null;
    private DateFormat dateFormat;

    /**
     * Prefix marking a chat message; handleIMsg drops such messages while chat is off, and
     * otherwise replaces every occurrence with "<CHAT> ".
     */
    private static final String APECHAT = "{APECHAT}";

    /**
     * The constructor sets this to true; while it is true, new messages may play a sound and open
     * a popup.
     */
    private boolean autoShow = false;


    private boolean chatOn=false;

    private TextWatcher tw = null;

    private SharedPreferences appSettings;

    /**
     * Source of MsgId values; the help entry takes 1, and each later entry takes the next value
     * when its UI-thread runnable runs, so ids rise in insertion order.
     */
    private long counter = 1;
    /**
     * Incremented for the help entry, each unread incoming message and each created message;
     * MailboxActivity resets it to 0 through setNewMessageCount.
     */
    private int newMessageCount = 0;
    private PopupWindow popUp = null;
    private Activity activeActivity = null;
    /**
     * Set by showMessage and measured against by closePopup(long).
     */
    private long popupTime;
    private int messageTime;
    /**
     * showMailbox sets this to true, and MailboxActivity sets it back to false on close and
     * destroy; while it is true, new messages are listed but no popup is shown.
     */
    public boolean IsCurrentlyOpen = false;

    private SoundPool soundPool;
    private int soundID;
    /**
     * Set by the load listener; playSound stays silent until it is true.
     */
    boolean soundPoolLoaded = false;

    private Logger log = Logger.getLogger("Mailbox");

    public interface NewMailEventListener {
        void newIMsgReceived(IMsgEntry msg);
    }

    /**
     * The activity supplies the preferences, string resources, UI-thread posting and sound
     * loading. Because the help entry is unread, the unread count starts at 1.
     */
    public Mailbox(Activity activity) {
        appSettings = activity.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        mActivity = activity;
        autoShow = true;
        chatOn = true;
        dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        messages = new Vector<IMsgEntry>();
        IMsgEntry me = new IMsgEntry();
        me.MsgId = counter++;
        me.MessageBody = mActivity.getApplicationContext().getString(R.string.mailbox_help);
        me.SenderName = "APE";
        me.Timestamp = new Date();
        me.SenderUid = "0001";
        me.replyText = "";
        me.msgRead = false;
        me.replyOn = false;

        messages.add(me);
        newMessageCount++;
        // Only the comms present in AppGlobals.Comm at this moment get a handler.
        setIMsgHandler();
        log.debug("Mailbox initialized.");
        closePopup();

        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Up to three overlapping plays of the ding are allowed.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(attrs)
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPoolLoaded = true;
            }
        });
        // load returns right away; soundPoolLoaded turns true only when the listener above fires.
        soundID = soundPool.load(mActivity, R.raw.aiwha_ding, 1);
    }

    /**
     * Each handler captures its own comm and stores that comm's name in the entry, so a reply goes
     * back through the channel the message arrived on.
     */
    private void setIMsgHandler() {
        for (ApeComm comm : AppGlobals.Comm.values()) {
            comm.setImsgHandler(new IApeCommHandler() {
                @Override
                public void handleIMsg(boolean requireAck, String senderUid, String senderName, String msg) {
                    // With chat off, a chat message is dropped before any entry, sound or count
                    // change happens.
                    if (!chatOn) {
                        if (msg.startsWith(APECHAT)) {
                            return;
                        }
                    }
                    IMsgEntry me = new IMsgEntry();
                    // For example, "{APECHAT}hello" is stored as "<CHAT> hello".
                    if (msg.startsWith(APECHAT)) {
                        msg = msg.replace(APECHAT, "<CHAT> ");
                    }
                    me.Timestamp = new Date();
                    me.MessageBody = msg;
                    me.SenderName = senderName;
                    me.SenderUid = senderUid;
                    me.RequireAck = requireAck;
                    me.replyText = "";
                    me.apecomm = comm.getCommName();
                    me.replyOn = true;
                    // A message whose sender uid equals this device's ShortUserId from the
                    // apecomm0 session is marked read, so it neither counts as new nor shows the
                    // unread icon. SenderUid must parse as an integer, for example "0042" gives
                    // 42; Integer.valueOf throws NumberFormatException otherwise.
                    if (Integer.valueOf(me.SenderUid).intValue() != AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId) {
                        me.msgRead = false;
                    } else {
                        me.msgRead = true;
                    }
                    log.debug("New message from " + me.SenderName + ": " + me.MessageBody);
                    // The sound plays on the calling thread before the UI post, and only when
                    // autoShow and the ENABLE_OPEN_ORDER_SOUNDS_WHEN_DRIVING config (default true)
                    // allow it; playSound then checks the messageSound preference as well.
                    if (autoShow) {
                        boolean enabled_sounds = AppGlobals.Conf.optBoolean("ENABLE_OPEN_ORDER_SOUNDS_WHEN_DRIVING", true);
                        log.debug("Config enabled: ENABLE_OPEN_ORDER_SOUNDS_WHEN_DRIVING=" + enabled_sounds);
                        if (enabled_sounds)
                            playSound();
                    } else {
                        log.debug("autoshow disabled, not playing sound");
                    }
                    // The id, the counter, the list insert, the adapter notification and the popup
                    // are posted to the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            me.MsgId = counter++;
                            if (!me.msgRead) {
                                newMessageCount++;
                            }
                            messages.insertElementAt(me, 0);
                            log.trace("notifyDataSetChanged");
                            notifyDataSetChanged();
                            if (autoShow) {
                                // Reads the flag on AppGlobals.Mailbox, not on this instance.
                                if (!AppGlobals.Mailbox.IsCurrentlyOpen) {
                                    showMessage(me);
                                } else {
                                    Log.d("Mailbox", "Not showing because already open");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Replaces each comm's handler with null, so later messages no longer reach this mailbox.
     */
    public void stop() {
        for (ApeComm comm : AppGlobals.Comm.values())
            comm.setImsgHandler(null);
        mActivity = null;
        log.debug("Mailbox stopped.");
    }

    public boolean isAutoShowNewMessage() {
        return autoShow;
    }

    public void setAutoShowNewMessage(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setApeChat(boolean chatOn) {
        this.chatOn = chatOn;
    }

    public boolean isChatOn() {
        return this.chatOn;
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses a MailboxActivity already on top. In that case the intent
     * arrives at onNewIntent, which only logs, so the new autoExpandNewest value is not applied.
     */
    public void showMailbox(boolean expandNewest) {
        if (mActivity == null) {
            log.error("Eh? mActivity == null");
            return;
        }
        log.trace("start MailboxActivity");
        Intent intent = new Intent(mActivity.getApplicationContext(), MailboxActivity.class);
        intent.putExtra("autoExpandNewest", expandNewest);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mActivity.startActivity(intent);
        AppGlobals.Mailbox.IsCurrentlyOpen = true;
    }

    /**
     * Replaces any visible popup with one for m. Nothing appears unless setActiveActivity has
     * supplied a non-null activity, and any exception is logged and swallowed.
     */
    public void showMessage(final IMsgEntry m) {
        try {
            if (popUp != null && popUp.isShowing()) {
                popUp.dismiss();
            }
            // Recorded even when no popup is built, so closePopup(long) measures from the latest
            // call.
            this.popupTime = System.currentTimeMillis();
            if (this.activeActivity != null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.activeActivity.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView;
                // Theme 1 picks popup_mailbox_message; any other value picks the _day layout.
                if (ApeUtil.getTheme() == 1) {
                    popupView = layoutInflater.inflate(R.layout.popup_mailbox_message, null);
                } else {
                    popupView = layoutInflater.inflate(R.layout.popup_mailbox_message_day, null);
                }
                // The last argument makes the popup non-focusable, so it does not take input focus
                // from the activity beneath it.
                popUp = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                popUp.setOutsideTouchable(true);
                popUp.setContentView(popupView);
                TextView tv = (TextView) popupView.findViewById(R.id.message_popup);
                // The body is parsed as HTML together with the bold sender name, so any markup in
                // a message is rendered.
                tv.setText(Html.fromHtml("<b>" + m.SenderName + ":</b> " + m.MessageBody));

                // Tapping the text dismisses the popup and opens the mailbox with the newest
                // message expanded.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popUp.dismiss();
                                showMailbox(true);
                            }
                        });
                    }
                });
                // The showing is posted to the active activity, and that activity's layout must
                // contain R.id.mailbox_message_anchor to anchor the drop-down.
                activeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popUp.showAsDropDown(activeActivity.findViewById(R.id.mailbox_message_anchor), 0, 0);
                    }
                });
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Adds a local message from "APE" with uid "0001" and no reply controls, always counted as
     * unread. Unlike incoming messages, it plays the sound only when its popup is shown, and it
     * ignores the driving-sounds config.
     */
    public void createMessage(final String message) {
        final IMsgEntry me = new IMsgEntry();
        me.MessageBody = message;
        me.SenderName = "APE";
        me.Timestamp = new Date();
        me.SenderUid = "0001";
        me.replyText = "";
        me.msgRead = false;
        me.replyOn = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                me.MsgId = counter++;
                messages.add(0, me);
                newMessageCount++;
                notifyDataSetChanged();
                if (autoShow) {
                    if (!AppGlobals.Mailbox.IsCurrentlyOpen) {
                        showMessage(me);
                        playSound();
                    } else {
                        Log.d("Mailbox", "Not showing because already open");
                    }
                }
            }
        });
    }


    /**
     * Returns the message itself, since its one child shows the same entry.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return messages.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Not lowered when a message is marked read in getGroupView; only setNewMessageCount changes
     * it downward.
     */
    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(int count) {
        newMessageCount = count;
    }

    /**
     * Views are recycled, so each call rebinds the text and reattaches every listener for the
     * current msg.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

        final IMsgEntry msg = (IMsgEntry) getGroup(groupPosition);


        View childLayout;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (ApeUtil.getTheme() == 1) {
                convertView = infalInflater.inflate(R.layout.list_item, null);
            } else {
                convertView = infalInflater.inflate(R.layout.list_item_day, null);
            }
        }
        childLayout = convertView;

        final TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        final Button button = (Button) childLayout.findViewById(R.id.mailbox_reply_button);
        final EditText replyText = (EditText) childLayout.findViewById(R.id.mailbox_reply_field);
        final TextView emptyReplyButton= (TextView) childLayout.findViewById(R.id.mailbox_emptyreply_button);


        // replyOn is true for incoming messages and false for the help entry and created messages.
        if(msg.replyOn) {
            button.setVisibility(View.VISIBLE);
            replyText.setVisibility(View.VISIBLE);
            emptyReplyButton.setVisibility(View.VISIBLE);

            // The watcher attached to this recycled field is removed before setText. Otherwise
            // restoring this message's draft would be written into the message the view showed
            // before.
            if (replyText.getTag() instanceof TextWatcher) {
                replyText.removeTextChangedListener((TextWatcher) replyText.getTag());
            }
            // Copies every edit into msg.replyText, so a draft survives collapsing and view
            // recycling; the tag set below lets the next bind find and remove this watcher.
            tw = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    msg.replyText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // No watcher is attached at this point, so restoring the draft writes nothing back
            // into any entry.
            replyText.setText(msg.replyText);
            replyText.addTextChangedListener(tw);
            replyText.setTag(tw);

            emptyReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field fires the watcher, so msg.replyText is emptied too.
                    replyText.setText("");
                }
            });
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A reply that is empty or only whitespace is refused with a toast and not
                    // sent.
                    if (replyText.getText().toString().trim().equals("")) {
                        Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Recipients are the original sender and this device's own ShortUserId
                            // from apecomm0; if that own copy arrives back, the uid check in
                            // handleIMsg marks it read.
                            AppGlobals.Comm.get(msg.apecomm).sendMulticastMsg(
                                    new String[]{msg.SenderUid,
                                            String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId)},
                                    replyText.getText().toString());

                            // The keyboard is hidden and the field cleared only after the send
                            // returns normally; on an exception the text stays and a failure toast
                            // appears.
                            InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(childLayout.getWindowToken(), 0);
                            replyText.setText("");

                        } catch (Exception ex) {
                            log.error("replyMessage", ex);
                            Toast.makeText(mActivity, R.string.imsg_error_sendfailed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            // INVISIBLE keeps the controls' space in the layout, so rows with and without reply
            // controls keep the same height.
            button.setVisibility(View.INVISIBLE);
            replyText.setVisibility(View.INVISIBLE);
            emptyReplyButton.setVisibility(View.INVISIBLE);
        }
        ImageView print= (ImageView) childLayout.findViewById(R.id.mailbox_printer_icon);
        // Prints whatever the child text shows at click time, in big font with three feed lines.
        // The formatter model comes from the BT.Printer.Model config, and output goes to both
        // AppGlobals.Printer and AppGlobals.NetsPCI; an IOException shows the Bluetooth printer
        // error toast.
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ReceiptFormatter receiptFormatter = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
                    receiptFormatter.enableBigFont(true);
                    receiptFormatter.load(txtListChild.getText().toString());
                    receiptFormatter.feed(3);
                    receiptFormatter.sendToPrinter(AppGlobals.Printer);
                    receiptFormatter.sendToNetsPrinter(AppGlobals.NetsPCI);
                } catch (IOException ex) {
                    log.error("PrintReceipt", ex);
                    Toast.makeText(mActivity.getApplicationContext(), R.string.printer_bt_error, Toast.LENGTH_LONG).show();
                }
                Log.d("testi", txtListChild.getText().toString());


            }
        });
        // Set after the listeners, but the print listener reads the text only when clicked, so it
        // always prints this message's body.
        txtListChild.setText(msg.MessageBody);

        return childLayout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return messages.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return messages.size();
    }

    /**
     * MsgId values are unique within this mailbox, but hasStableIds returns false, so the list
     * does not rely on them.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return messages.get(groupPosition).MsgId;
    }


    /**
     * Returns the live vector, not a copy.
     */
    public Vector<IMsgEntry> getMessages() {
        return messages;
    }

    /**
     * Builds the header row: sender name, short time, an unread icon, and either a body preview or
     * a marker glyph depending on expansion.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        IMsgEntry m = (IMsgEntry) getGroup(groupPosition);
        View groupLayout;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (ApeUtil.getTheme() == 1) {
                convertView = infalInflater.inflate(R.layout.list_group, null);
            } else {
                convertView = infalInflater.inflate(R.layout.list_group_day, null);
            }
        }
        groupLayout = convertView;
        TextView lblListHeader = (TextView) groupLayout
                .findViewById(R.id.lblListHeader);
        lblListHeader.setText(m.SenderName);
        TextView time = (TextView) groupLayout.findViewById(R.id.lblListHeaderTime);
        time.setTypeface(null, Typeface.BOLD);
        time.setText(dateFormat.format(m.Timestamp));
        TextView extra = (TextView) groupLayout.findViewById(R.id.lblListHeaderExtra);
        ImageView icon = (ImageView) groupLayout.findViewById(R.id.customer_status_image);
        icon.setImageDrawable(ResourcesCompat.getDrawable(groupLayout.getResources(), R.drawable.mail_unread, null));

        if (!m.msgRead) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }


        // Expanding an unread message marks it read for good; the icon hides here, and every later
        // bind of that row keeps it hidden.
        if (isExpanded) {
            if (!m.msgRead) {
                m.msgRead = true;
                icon.setVisibility(View.INVISIBLE);
            }

            groupLayout.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackgroundBright : R.color.apeLVItemBackgroundBright_Day, mActivity.getTheme()));
            extra.setText("\u2207");
        } else {
            groupLayout.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackground : R.color.apeLVItemBackground_Day, mActivity.getTheme()));
            // When collapsed, the extra field previews the message body.
            extra.setText(m.MessageBody);
        }

        return groupLayout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A mutable record shared by the handlers and the views. apecomm is a key into AppGlobals.Comm
     * and is set only for incoming messages, which are also the only ones with replyOn.
     */
    class IMsgEntry {
        public long MsgId;
        public String MessageBody;
        public String SenderName;
        public String SenderUid;
        public Date Timestamp;
        public boolean RequireAck;
        public String replyText;
        public String apecomm;
        public boolean msgRead;
        public boolean replyOn;
    }

    /**
     * Popups appear in this activity; null stops further popups.
     */
    public void setActiveActivity(Activity activity) {
        this.activeActivity = activity;
    }

    /**
     * Dismisses the popup once more than messageTime seconds (the messageTime setting, default 5)
     * have passed since popupTime. Both times are truncated to whole seconds: popupTime 10 900 ms
     * gives 10 and now 16 100 ms gives 16, and since 6 > 5 it closes; at 15 999 ms, 15 − 10 = 5 is
     * not > 5, so it stays.
     */
    public void closePopup(long currentMillis) {
        messageTime = appSettings.getInt("messageTime", 5);

        if (popUp != null && popUp.isShowing()) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentMillis);
            long popupSeconds = TimeUnit.MILLISECONDS.toSeconds(popupTime);
            if (seconds - popupSeconds > messageTime) {
                popUp.dismiss();
            }
        }
    }

    public void closePopup() {
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
        }
    }

    /**
     * Does nothing when the messageSound preference is off. Otherwise the volume is the music
     * stream's current level over its maximum, for example 7 / 15 ≈ 0.47, applied to both channels
     * with priority 1, no loop and normal rate.
     */
    private void playSound() {
        float volume = 1;
        boolean messageSoundOn = appSettings.getBoolean("messageSound", true);
        if (messageSoundOn) {
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            // The cast turns the numerator into a float first, so this is float division rather
            // than an integer quotient of 0.
            volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (soundPoolLoaded) {
                soundPool.play(soundID, volume, volume, 1, 0, 1f);
            }
        }
    }
}
