/*
 * Edits three preferences in the private SharedPreferences file "appSettings": a message time kept
 * between 1 and 10 by the step buttons (default 5) and two sound flags. onCreate loads the values
 * into the views. They are written only when saveSettings runs, which commits and closes the
 * screen.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class SettingsActivity extends BaseActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private TextView messageTime;
    private CheckBox messageSoundCheck;
    private CheckBox tdsMessageSoundCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = this.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        editor = prefs.edit();

        messageTime = (TextView) findViewById(R.id.appsettings_messagetime);
        // Shown as two zero-padded digits, e.g. 5 as "05"; the other methods parse this text back.
        messageTime.setText(String.format(Locale.getDefault(),"%02d", prefs.getInt("messageTime", 5)));

        messageSoundCheck = (CheckBox) findViewById(R.id.appsettings_messagesound);
        messageSoundCheck.setChecked(prefs.getBoolean("messageSound", true));

        tdsMessageSoundCheck = (CheckBox) findViewById(R.id.appsettings_tdsSoundForever);
        tdsMessageSoundCheck.setChecked(prefs.getBoolean("tdsSoundForever", false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so home closes the screen and any other item is consumed.
        return true;
    }

    public void saveSettings(View v) {


        // The displayed text is the stored value, e.g. "07" is saved as 7.
        editor.putInt("messageTime", Integer.parseInt(messageTime.getText().toString()));
        editor.putBoolean("messageSound", messageSoundCheck.isChecked());
        editor.putBoolean("tdsSoundForever", tdsMessageSoundCheck.isChecked());

        // commit writes the values synchronously, before the toast and finish.
        editor.commit();

        Toast.makeText(this, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();

        finish();
    }

    public void increaseMessageTime(View v) {
        String timeStr = messageTime.getText().toString();
        int time = Integer.parseInt(timeStr);
        // Upper limit 10: at 10 the value stays unchanged.
        if (time < 10) {
            time++;
        }

        messageTime.setText(String.format("%02d", time));
    }

    public void decreaseMessageTime(View v) {
        String timeStr = messageTime.getText().toString();
        int time = Integer.parseInt(timeStr);
        // Lower limit 1: at 1 the value stays unchanged.
        if (time > 1) {
            time--;
        }

        messageTime.setText(String.format(Locale.getDefault(), "%02d", time));
    }

    public void close(View v) {
        finish();
    }
}
