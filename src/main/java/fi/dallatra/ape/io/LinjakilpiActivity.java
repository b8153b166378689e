package fi.dallatra.ape.io;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import fi.dallatra.ape.R;

/**
 * Line sign: line number and destination in large text over the screen, written by the driver
 * on the sign itself. The text is kept for the next time.
 */
public class LinjakilpiActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private EditText line, destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linjakilpi);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        prefs = getSharedPreferences("linjakilpi", MODE_PRIVATE);
        line = findViewById(R.id.linjakilpi_text1);
        destination = findViewById(R.id.linjakilpi_text2);
        line.setText(prefs.getString("line", ""));
        destination.setText(prefs.getString("destination", ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        prefs.edit().putString("line", line.getText().toString())
                .putString("destination", destination.getText().toString()).apply();
    }
}
