/*
 * Lists receipt files saved in the app's storage, newest first, and opens one in ReceiptView when
 * it is tapped. Building the adapter in onCreate scans each file whose name starts with
 * "receipt_". It takes the receipt number and sum from marked lines and the file's last-modified
 * time as its date, filling the receipts list that the adapter then serves. Tapping a row rereads
 * that file in full and passes its text as the "receipt" extra. The purge action asks storage to
 * purge receipt files after confirmation and then closes the screen.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.ReceiptView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Scanner;

public class ReceiptArchive extends BaseActivity {

	private final String TAG = "ReceiptList";
	private ArrayList<Receipt> receipts;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_archive);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// The list must exist before the adapter is constructed, because its constructor fills and
		// sorts it.
		receipts = new ArrayList<>();
		listView = (ListView) findViewById(R.id.receipts_listview);
		ReceiptListAdapter adapter = new ReceiptListAdapter(this);
		listView.setAdapter(adapter);
	}

	public void purgeReceipts(View view) {
		ApeAndroid.showDialog2Input(getString(R.string.receipt_view_purge_title), getString(R.string.receipt_view_purge_prompt), this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// This runs only when the dialog is confirmed; finishing right away means
						// the list built in onCreate is not shown again after the purge.
						AppGlobals.AFS.purgeOldFiles("receipt_", new Date());
						finish();
                    }
                });
	}

	public void close(View view) {
		finish();
	}

	public class ReceiptListAdapter extends BaseAdapter {
			
			private Activity mActivity;
			private Scanner sc = null;
			
			public ReceiptListAdapter(Activity activity) {
				mActivity = activity;
				String[] filelist = AppGlobals.AFS.storageListFiles("receipt_");
				Log.d("testiii", "length: " + filelist.length);
				// With no files, the empty-state text is filled in and receipts_empty_button is
				// disabled; the loop below then adds nothing and the list stays empty.
				if (filelist.length == 0) {
					((TextView) findViewById(R.id.receipts_no_receipts_text)).setText(getString(R.string.no_receipts));
					findViewById(R.id.receipts_empty_button).setEnabled(false);
				}
				for(String s : filelist) {
					// The listed names are joined onto the app's files directory to reach each
					// file.
					File f = new File(getApplication().getFilesDir().getPath() + "/" + s);
					Receipt r = new Receipt();
					r.file = f;
					try {
						sc = new Scanner(f);
						// The file's last-modified time serves as the receipt date and is the sort
						// key below.
						r.creationTime = new Date(f.lastModified());
						while (sc.hasNextLine()) {
							String line = sc.nextLine();
							if(line.startsWith("Kuitti numero")) {
								// Text after the prefix is trimmed, so "Kuitti numero 1234 " gives
								// "1234".
								r.receiptNumber = line.substring("Kuitti numero".length()).trim();
								continue;
							}
							if(line.startsWith("SUMMA")) {
								// Exactly one character after "SUMMA" is skipped and the rest is
								// kept untrimmed, so "SUMMA 12,50" gives "12,50".
								r.sum = line.substring("SUMMA".length() + 1);
								continue;
							}
						}
						sc.close();
					} catch (FileNotFoundException e) {
						Log.d("ReceiptList", e.getMessage());
					} finally {
						if(sc != null) sc.close();
					}
					receipts.add(r);
				}
				// Newest receipts first
				receipts.sort(new Comparator<Receipt>() {
					@Override
					public int compare(Receipt r1, Receipt r2) {
						// Comparing r2 to r1 reverses the natural date order, so a file modified
						// at 10:00 sorts before one modified at 09:00.
						return r2.creationTime.compareTo(r1.creationTime);
					}
				});
			}
			
			@Override
			public int getCount() {
				return receipts.size();
			}
			
			@Override
			public Object getItem(int position) {return receipts.get(position);	}
			
			@Override
			public long getItemId(int position) {return 0;	}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				SimpleDateFormat dateFormat = ApeFormat.dateTimeFormat();
				// Recycled rows keep their inflated layout, so the theme picks between the two row
				// layouts only when a new row is made.
				if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						if (ApeUtil.getTheme() == 1)
							convertView = inflater.inflate(R.layout.list_group, null);
						else
							convertView = inflater.inflate(R.layout.list_group_day, null);
				}
				((TextView) convertView.findViewById(R.id.lblListHeader)).setText(receipts.get(position).receiptNumber);
				((TextView) convertView.findViewById(R.id.lblListHeaderTime)).setText(dateFormat.format(receipts.get(position).creationTime));
				((TextView) convertView.findViewById(R.id.lblListHeaderExtra)).setText(receipts.get(position).sum);
				convertView.setClickable(true);
				// The listener is set on every bind because a recycled row may previously have
				// shown another position.
				convertView.setOnClickListener(v1 -> {
					showReceipt(position);
				});
				return convertView;
		}

			private void showReceipt(int position) {
				StringBuilder receiptText = new StringBuilder();
				try {
					Scanner sc = new Scanner(receipts.get(position).file);
					int i = 1;
					while (sc.hasNextLine()) {
						receiptText.append(sc.nextLine()).append('\n');
						// Copy marker goes right after the first line
						if (i == 1) receiptText.append(getString(R.string.receipt_copytext)).append('\n');
						i++;
					}
					sc.close();
				} catch (FileNotFoundException e) {
					// If the file cannot be opened, the builder stays empty and ReceiptView is
					// still started with empty text.
					e.printStackTrace();
				}
				Intent receipt = new Intent(getApplicationContext(), ReceiptView.class);
				receipt.putExtra("receipt", receiptText.toString());
				startActivity(receipt);
			}
	}
	

	/**
	 * Fields are filled directly by the adapter constructor; a file that fails to open keeps its
	 * number, sum and date null but is still added.
	 */
	class Receipt {
		String receiptNumber;
		String sum;
		Date creationTime;
		File file;
	}
}
