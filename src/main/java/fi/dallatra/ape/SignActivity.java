package fi.dallatra.ape;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Name board: the text ("nameboardText") in its colour ("textColor", ARGB) over the whole screen,
 * for a customer to spot. Back closes it.
 */
public class SignActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign);

        int color = getIntent().getIntExtra("textColor", Color.BLACK);
        TextView text = findViewById(R.id.sign_text);
        text.setText(getIntent().getStringExtra("nameboardText"));
        text.setTextColor(color);
        // A light text goes on black, a dark one on white.
        text.setBackgroundColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
    }
}
