/*
 * Asks the shared "apecomm0" connection for recent receipts using the code typed into the PIN
 * field, lists them, and opens the chosen receipt's text in ReceiptView. getLatestReceipts
 * registers two handlers on that connection before sending the request. One shows the reply text
 * as an error. The other parses the XML reply into Receipt objects and attaches the adapter on the
 * UI thread. A spinner dialog covers the wait and is cancelled on either reply or on a send
 * failure, and onDestroy swaps in empty handlers once a request has been made.
 */
package fi.dallatra.ape.tds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.ReceiptView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ReceiptArchiveNew extends BaseActivity {

	/**
	 * A new empty list replaces this on each request, and the adapter reads it directly.
	 */
	private ArrayList<Receipt> latestReceipts;
	private ListView receiptsList;
	/**
	 * Holds the most recently parsed reply; it is only read inside the latest-receipts handler.
	 */
	private Document document;
	LinearLayout pinLayout;
	private ProgressDialog progress;
	private LatestReceiptsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_archive);

		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle(getString(R.string.wait_a_moment));
		receiptsList = findViewById(R.id.receipts_listview);
		pinLayout = findViewById(R.id.receipt_archive_pin_layout);
		EditText pinEdit = findViewById(R.id.receipt_archive_pin_edit);
		Button sendPinButton = findViewById(R.id.receipt_archive_pin_send);
		sendPinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each press sends a new request with the field's current text.
				getLatestReceipts(pinEdit.getText().toString());
			}
		});
	}

	@Override
	public void onDestroy() {
		// Replace the handlers registered in getLatestReceipts so the shared connection no longer
		// holds this activity.
		if (latestReceipts != null) {
			// latestReceipts is non-null only after getLatestReceipts ran, which is when the
			// handlers were set; the empty anonymous instances rely on the interface's default
			// methods.
			AppGlobals.Comm.get("apecomm0").setAccountReporthandler(new IApeCommHandler() {});
			AppGlobals.Comm.get("apecomm0").setLatestReceiptsHandler(new IApeCommHandler() {});
		}
		super.onDestroy();
	}

	public void close(View view) {
		finish();
	}

	private class LatestReceiptsAdapter extends BaseAdapter {
			
			@Override
			public int getCount() {
				return latestReceipts.size();
			}
			
			@Override
			public Object getItem(int position) {return latestReceipts.get(position);	}
			
			@Override
			public long getItemId(int position) {return 0;	}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The row's Receipt is captured so the listener set below opens this row's text;
				// the listener is replaced on each bind, so recycled views stay correct.
				Receipt latestReceipt = latestReceipts.get(position);
				if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						if (ApeUtil.getTheme() == 1)
							convertView = inflater.inflate(R.layout.list_group, null);
						else
							convertView = inflater.inflate(R.layout.list_group_day, null);
				}
				((TextView) convertView.findViewById(R.id.lblListHeader)).setText(latestReceipt.rekisterinumero + " " + latestReceipt.receiptNumber + "   ");
				((TextView) convertView.findViewById(R.id.lblListHeaderTime)).setText(latestReceipt.creationTime != null ? ApeFormat.dateTimeFormat().format(latestReceipt.creationTime) : "");
				((TextView) convertView.findViewById(R.id.lblListHeaderExtra)).setText(latestReceipt.sum + " €");
				convertView.setClickable(true);
				convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        showReceipt(latestReceipt.text);
                    }
                });
				return convertView;
		}
	}
	
	private void showReceipt(String text) {
		Intent receipt = new Intent(getApplicationContext(), ReceiptView.class);
		receipt.putExtra("receipt", text);
		startActivity(receipt);
	}

	private void getLatestReceipts(String s) {
		progress.show();
		latestReceipts = new ArrayList<>();
		// Handlers are registered before the request is sent, so a reply that arrives at once
		// finds them; an account report reply is shown raw in an error dialog.
		AppGlobals.Comm.get("apecomm0").setAccountReporthandler(new IApeCommHandler() {
			@Override
			public void handleAccountReport(String xml) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.cancel();
						ApeAndroid.showDialogOk("Virhe", xml, ReceiptArchiveNew.this);
					}
				});
			}
		});
		AppGlobals.Comm.get("apecomm0").setLatestReceiptsHandler(new IApeCommHandler() {
			@Override
			public void handleLatestReceipts(String xml) {
				// View changes are posted with runOnUiThread, while the parsing below runs on
				// whatever thread calls the handler.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.cancel();
						pinLayout.setVisibility(View.GONE);
						receiptsList.setVisibility(View.VISIBLE);
						ApeUtil.hideKeyboard(ReceiptArchiveNew.this, pinLayout);
					}
				});
				try {
					document = AppGlobals.AFS.readXmlDocument(xml);
					// The i-th Receipt is paired with the i-th element of each field tag, which
					// assumes each Receipt holds exactly one of each in document order; for
					// example, the third kuitti_id belongs to the third Receipt.
					for (int i = 0; i < document.getElementsByTagName("Receipt").getLength(); i++) {
						Receipt receipt = new Receipt();
						receipt.receiptNumber = document.getElementsByTagName("kuitti_id").item(i).getTextContent();
						try {
							// A date that fails to parse only leaves creationTime null; the
							// receipt is still added.
							Date creationTime = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("paivamaara").item(i).getTextContent());
							receipt.creationTime = creationTime;
						} catch (Exception e) {
							Log.d("testiii", "error: " + e.getMessage());
							e.printStackTrace();
						}
						receipt.sum = document.getElementsByTagName("summa").item(i).getTextContent();
						receipt.text = document.getElementsByTagName("kuitti_teksti").item(i).getTextContent();
						receipt.rekisterinumero = document.getElementsByTagName("rekisterinumero").item(i).getTextContent();
						latestReceipts.add(receipt);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The adapter is attached after all receipts are added, so the list
							// shows the full reply at once.
							adapter = new LatestReceiptsAdapter();
							receiptsList.setAdapter(adapter);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// Read or parse failures show the generic retrieval error, and the list is
					// left without an adapter.
					showRetrieveError();
				} catch (SAXException e) {
					e.printStackTrace();
					showRetrieveError();
				}

			}
		});
		try {
			AppGlobals.Comm.get("apecomm0").getLatestReceipts(s);
		} catch (ApeCommException e) {
			// The request is sent from the button's click handler on the UI thread, so this dialog
			// can be shown directly.
			progress.cancel();
			ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_retrieving_data), this);
			e.printStackTrace();
		}
	}

	private void showRetrieveError() {
		// Posted to the UI thread because the reply handler calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_retrieving_data), ReceiptArchiveNew.this);
			}
		});
	}

	/**
	 * Only the latest-receipts handler fills these fields; text is the full receipt passed to
	 * ReceiptView.
	 */
	private class Receipt {
		String receiptNumber;
		String text;
		String sum;
		Date creationTime;
		String rekisterinumero;
	}
}
