/*
 * Shows the debug text of a FeeCounter and refreshes it once a second. A caller must first pass
 * the counter to the static setCounterToInspect. A Timer thread reads that shared field and posts
 * each update to the TextView's UI thread. The timer starts in onCreate and is cancelled in
 * onDestroy.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CounterDebug extends Activity {

	private static final String TAG = "CounterDebug";
	/**
	 * Static so it can be set before the activity exists; while null, the timer runs but shows
	 * nothing.
	 */
	private static FeeCounter counter;
	Timer timer;
	TextView counterDebug;
	
	public static void setCounterToInspect(FeeCounter counter){
		CounterDebug.counter = counter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counter_debug);
		counterDebug = (TextView)findViewById(R.id.counterDebug);
		updateTimer();
	}
	
	private void updateTimer() {
		timer = new Timer();
		// Runs immediately and then every 1000 ms; the timer thread can't touch views, hence the
		// post to the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (counter!=null){
					counterDebug.post(new Runnable() {
						
						@Override
						public void run() {
							counterDebug.setText(Html.fromHtml(counter.toStringDbg()));
						}
					});
				}
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Dbg timer stop");
		// Without the cancel, the timer thread would keep posting updates after the activity is
		// gone.
		timer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_counter_debug, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		else if (id == android.R.id.home){
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
