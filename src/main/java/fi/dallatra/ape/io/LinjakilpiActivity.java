package fi.dallatra.ape.io;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import fi.dallatra.ape.R;

/**
 * Line sign: line number and destination in large text over the screen, written by the driver
 * on the sign itself.
 */
public class LinjakilpiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_linjakilpi);
    }
}
