/*
 * Builds and shows the receipt for a finished taxi-meter trip. onCreate reads the reservation from
 * the intent, then checkReservationForExtraInformation may fetch municipal order amounts through
 * InternalApi before calling createReceipt; the call is made whether the lookup succeeds, fails or
 * is skipped. createReceipt writes the text into a ReceiptFormatter chosen by the configured
 * printer model and shows it in a monospace label. It also saves the text locally and queues a
 * payment event, plus an optional card transaction event, on a comm channel. The stored formatter
 * and label text are reused later by onPrintReceipt and the email dialog, so both depend on
 * createReceipt having run.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommMsg;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.TimeSpan;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.openapitools.client.api.InternalApi;
import org.openapitools.client.model.MunicipalOrderAmountTable;

/**
 * taksamittariapplikaation kuittinäyttö
 */
public class Receipt extends Activity
{
	/**
	 * Holds the formatted receipt lines; set only by createReceipt and stays null until then,
	 * which onPrintReceipt relies on not happening.
	 */
	private ReceiptFormatter receipt;
	private Logger log;
	private TextView receiptLabel;
	private Reservation reservation;
	/**
	 * Filled only by a successful municipal lookup; createReceipt prints the municipal section
	 * only when this is non-null.
	 */
	private MunicipalOrderAmountTable municipalOrderAmountTable = null;

	/**
	 * kuittinäkymän alustus
	 * 
	 * @param savedInstanceState edellisen tilan tiedot
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Any setup failure is only logged, and the activity stays open with whatever state was
		// reached.
		try
		{
			super.onCreate( savedInstanceState );
			ApeUtil.onActivityCreateSetTheme( this );
			setContentView( R.layout.activity_receipt );
			log = LogManager.getLogger( "Receipt" );
			// Null when the intent has no reservation extra; later code checks for null before
			// using it.
			reservation = (Reservation) getIntent().getSerializableExtra( "reservation" );
			// The receipt may be built later, from the lookup's response callback, rather than
			// within onCreate.
			checkReservationForExtraInformation();
		} catch ( Exception e )
		{
			log.debug( "ERROR " + e );
		}
	}

	/**
	 * kuittinäkymän menun luonti
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_receipt, menu );
		return true;
	}

	/**
	 * hakee tarvittaessa kunnan tilausmäärät ennen kuitin luontia
	 */
	public void checkReservationForExtraInformation()
	{
		try
		{
			// Session info always comes from the default channel "apecomm0", even when the
			// reservation names another channel.
			ApeComm.SessionInfo sessionInfo = AppGlobals.Comm.get( "apecomm0" ).getSessionInfo();

			// The lookup runs only for a reservation on the new fee table that has a customer id,
			// and only when the session YID matches the fixed value; in every other case the
			// receipt is built straight away.
			if ( reservation != null && reservation.feetableTag == Reservation.AH_NEW_FEETABLE && reservation.customerId != null && sessionInfo.YID.equals( "132" ) )
			{
				DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
				InternalApi internalApi = new InternalApi();
				internalApi.setBasePath( "https://taxiserver.example" );
				// requireNonNull throws when no JWT model is available; the catch below then
				// builds the receipt without municipal data.
				internalApi.addHeader( "api_key", Objects.requireNonNull( jwtTokenVariables ).getJwt().toString() );
				// The success callback stores the table before calling createReceipt so the
				// municipal section is included; the error callback builds the receipt without it.
				internalApi.municipalOrderAmountForAPEGet( reservation.customerId,
					byId -> { //onResponse
						this.municipalOrderAmountTable = byId;
						createReceipt();
					}, error -> { //onErrorResponse
						createReceipt();
					} );
			} else
			{
				createReceipt();
			}
		} catch ( Exception e )
		{
			// The receipt is built before the error is logged, so a failed lookup never leaves the
			// screen empty.
			createReceipt();
			log.debug( "ERROR " + e );

		}
	}

	/**
	 * kuitin tiedot sisäisessä näkymässä sekä lähetys sisäiseen talletukseen
	 */
	public void createReceipt()
	{
		// Allocates the receipt number, which is used for the printed label, the log line and the
		// file names of both queued events.
		ID receipt_no = AppGlobals.TPM.nextPaymentId();
		receiptLabel = findViewById( R.id.receiptLabel );
		log.info( "Receipt opened for paymentId " + receipt_no.FullId );
		// The counter extra is required; every amount below is read from it.
		FeeCounter counter = (FeeCounter) getIntent().getSerializableExtra( "counter" );
		//endTravel ei ole käytössä tekstikuitissa
		getIntent().getBooleanExtra( "endTravel", false );
		SimpleDateFormat sdf = ApeFormat.dateTimeFormat();
		NumberFormat fmt = ApeFormat.moneyFormat();
		NumberFormat dst = ApeFormat.kilometerFormat();
		NumberFormat dstn = ApeFormat.kilometerFormatNoSpace2dec();

		// The formatter accumulates lines; its toString gives the full text used for display,
		// storage, the event and email.
		receipt = ReceiptFormatter.getForModel( AppGlobals.Conf.optString( "BT.Printer.Model" ) );
		// A card terminal receipt passed in the intent is printed above the taxi receipt.
		if ( getIntent().getStringExtra( "cardReceipt" ) != null )
		{
			receipt.printL( getIntent().getStringExtra( "cardReceipt" ) );
		}
		receipt.printL( "KUITTI" );
		// A missing config key makes getString throw, and the remaining header lines are skipped
		// silently while the ones already printed stay.
		try
		{
			receipt.printL( AppGlobals.Conf.getString( "cCompanyName" ) );
			receipt.printL( AppGlobals.Conf.getString( "cCompanyId" ) );
			receipt.printL( AppGlobals.Conf.getString( "cPhone" ) );
			receipt.printL( AppGlobals.Conf.getString( "cEmail" ) );
			receipt.feed( 1 );
			receipt.printLR( "Auto", AppGlobals.Conf.getString( "carReg" ) );
			receipt.printLR( "Kuljettaja", String.valueOf( AppGlobals.Comm.get( "apecomm0" ).getSessionInfo().ShortUserId ) );
		} catch ( JSONException e )
		{
		}

		receipt.printLR( "Läht\u00F6aika", sdf.format( counter.getDepartTime() ) );
		receipt.printLR( "Kuitti numero", receipt_no.FullId );
		receipt.printLR( "Matka", dst.format( counter.getTripDistance() ) );
		// The 0.01 threshold leaves out amounts that would print as zero.
		if ( counter.getContractAmount() > 0.01f )
		{
			receipt.printLR( "Sopimusajo", fmt.format( counter.getContractAmount() ) );
		}
		if ( counter.getInitialPrice() > 0.01f )
		{
			receipt.printLR( "Perusmaksu", fmt.format( counter.getInitialPrice() ) );
		}
		FeeCounter.FarePart[] parts = counter.getFares();

		// Index i links each fare part to the fee label and fee class at the same position.
		for ( int i = 0; i < parts.length; i++ )
		{
			if ( parts[ i ].price > 0.00f || parts[ i ].distance > 0.00f )
			{
				receipt.printLR( "Taksa " + FeeTable.getFeeLabels().get( i ) + " hl\u00F6", fmt.format( parts[ i ].price ) );

				// With meter type 2 the distance field holds minutes, so the line is written as
				// minutes times a per-minute price.
				if ( counter.getMeterType() == 2 ) // aikaperusteinen taksa
				{
					receipt.printL( "   " + ApeFormat.minutesFormatNoSpace2dec().format( parts[ i ].distance ) + " x " + counter.getFeeClasses()[ i ].price + " \u20AC/min" );
				} else
				{
					receipt.printL( "   " + dstn.format( parts[ i ].distance ) + " x " + counter.getFeeClasses()[ i ].price + " \u20AC/km" );
				}
			}
		}

		if ( counter.getPriceSlow() > 0.0f )
		{
			receipt.printLR( "Hidasajo", fmt.format( counter.getPriceSlow() ) );
			// The per-second price times 60 gives the per-minute rate; for example, 0.01 per
			// second prints as 0.60.
			receipt.printL( "   " + TimeSpan.FromSeconds( counter.getSecondsSlow() ).toStringDisplayLong() + " x " + String.format( "%.2f", counter.getSecondPrice() * 60f ) + " \u20AC/min" );
		}
		if ( counter.getPriceWait() > 0.0f )
		{
			receipt.printLR( "Odotus", fmt.format( counter.getPriceWait() ) );
			receipt.printL( "   " + TimeSpan.FromSeconds( counter.getSecondsWait() ).toStringDisplayLong() + " x " + String.format( "%.2f", counter.getSecondPrice() * 60f ) + " \u20AC/min" );
		}
		if ( counter.getPriceHourTax() > 0.0f )
		{
			receipt.printLR( "Aikaveloitus", fmt.format( counter.getPriceHourTax() ) );
			receipt.printL( "   " + TimeSpan.FromSeconds( counter.getSecondsHourTax() ).toStringDisplayLong() + " x " + String.format( "%.2f", counter.getSecondPrice() * 60f ) + " \u20AC/min" );
		}
		FeeCounter.Extra[] ex = counter.getExtras();
		for ( int i = 0; i < ex.length; i++ )
		{
			if ( ex[ i ].count > 0 )
			{
				// The line total is the count times the unit price after ConvertTaxpercent; extras
				// with zero count are skipped.
				receipt.printLR( (String) FeeTable.getExtraLabels().get( i ), fmt.format( ex[ i ].count * counter.ConvertTaxpercent( ex[ i ].unitPrice ) ) );
			}
		}
		if ( counter.getDiscount() > 0.0f )
		{
			// The discount is stored as a fraction, so 0.1 prints as 10 followed by a percent
			// sign.
			receipt.printLR( "Alennus-%", fmt.format( counter.getDiscount() * 100f ) + "%" );
		}
		// Math.abs is used because the discount or rounding amount can be negative.
		if ( Math.abs( counter.getDiscountAmount() ) >= 0.01f )
		{
			receipt.printLR( "Alennus/py\u00F6ristys", fmt.format( counter.getDiscountAmount() ) );
		}
		// Earlier part payments are the amount paid minus this payment; for example, paid 50 with
		// latest 20 prints -30.
		if ( counter.getAmountPaid() - counter.getSumOfLatestPayment() > 0.01f )
		{
			receipt.printLR( "Maksetut osuudet", fmt.format( -(counter.getAmountPaid() - counter.getSumOfLatestPayment()) ) );
		}
		if ( counter.getAmountRemaining() > 0.01f )
		{
			receipt.printLR( "Maksamattomat osuudet", fmt.format( -counter.getAmountRemaining() ) );
		}
		receipt.feed( 1 );
		// VAT is taken out of the gross sum as p/(p+100) of it; for example, 24% of 124.00 gives
		// 24.00 and a net price of 100.00.
		float tax = counter.getTaxPercent() / (counter.getTaxPercent() + 100f) * counter.getSumOfLatestPayment();
		receipt.printLR( "SUMMA", fmt.format( counter.getSumOfLatestPayment() ) );
		if ( counter.getPayMethod() == FeeCounter.PayMethod.CASH )
		{
			receipt.printLR( "K\u00C4TEINEN", fmt.format( counter.getLatestCash() ) );
			// Change is printed only when the cash given exceeds the sum by more than a cent.
			if ( counter.getLatestCash() - counter.getSumOfLatestPayment() > 0.01f )
			{
				receipt.printLR( "TAKAISIN", fmt.format( counter.getLatestCash() - counter.getSumOfLatestPayment() ) );
			}
		}
		receipt.printLR( "Sis.ALV " + counter.getTaxPercent() + "%", fmt.format( tax ) );
		receipt.printLR( "Veroton hinta", fmt.format( counter.getSumOfLatestPayment() - tax ) );
		receipt.printLR( "Maksuaika", sdf.format( counter.getEndTime() ) );
		receipt.feed( 1 );

		if ( municipalOrderAmountTable != null )
		{
			// Each left/right pair puts the current month on the left and the next month on the
			// right; only the current month has a driven figure.
			receipt.printLR( "Kuluva kuukausi ", "Seuraava kuukausi" );
			receipt.printL( "Tilattu" );
			receipt.printLR(
				municipalOrderAmountTable.getThisMonthOrdered().toString(),
				municipalOrderAmountTable.getNextMonthOrdered().toString() );
			receipt.printL( "Ajettu" );
			receipt.printL( municipalOrderAmountTable.getThisMonthDriven().toString() );
			receipt.printL( "J\u00e4ljell\u00e4" );
			receipt.printLR( municipalOrderAmountTable.getThisMonthRemains().toString(),
				municipalOrderAmountTable.getNextMonthRemains().toString() );
		}
		receipt.feed( 1 );

		// Time without GPS is printed only when positive.
		if ( counter.getSecondsWithoutGPS() > 0.00f )
		{
			receipt.printLR( "GPS-paikannus", ApeFormat.secondsToMMSS( counter.getSecondsWithoutGPS() ) );
			receipt.printL( "toimimatta" );
		}
		// pbReceipt holds the payment-method code sent in the payment event; with isOmavastuu it
		// is prefixed "oma ", so a card payment gives "oma Korttimaksu".
		String pbReceipt = "";
		int limoFinlandLaskutusnumero = 0;
		boolean isOmavastuu = getIntent().getBooleanExtra( "isOmavastuu", false );
		String laskutettava = "";
		if ( isOmavastuu )
		{
			laskutettava = "oma ";
		}
		switch ( counter.getPayMethod() )
		{
			case CASH:
				// The leading newline puts a blank line above the payment-method line.
				receipt.printLR( "\nMaksutapa", getResources().getString( R.string.cash_button ) );
				pbReceipt = laskutettava.concat( "kateinen" );
				break;
			case CARD:
				receipt.printLR( "\nMaksutapa", getResources().getString( R.string.card_button ) );
				pbReceipt = laskutettava.concat( "Korttimaksu" );
				break;
			case BILLING:
				receipt.printLR( "\nMaksutapa", getResources().getString( R.string.billing_button ) );
				pbReceipt = laskutettava.concat( "laskutus" );
				break;
			case PREPAID:
				receipt.printLR( "\nMaksutapa", "ennakkomaksu" );
				pbReceipt = laskutettava.concat( "ennakkomaksu" );
				break;
			case MOBILE:
				// Mobile payments use the intent's paymentType when it is non-empty; otherwise
				// they fall back to "mobile".
				if ( getIntent().getStringExtra( "paymentType" ) != null && !getIntent().getStringExtra( "paymentType" ).isEmpty() )
				{
					receipt.printLR( "\nMaksutapa", getIntent().getStringExtra( "paymentType" ) );
					pbReceipt = laskutettava.concat( getIntent().getStringExtra( "paymentType" ) );
				} else
				{
					receipt.printLR( "\nMaksutapa", "mobile" );
					pbReceipt = laskutettava.concat( "mobile" );
				}
				break;
			case SVEA:
				receipt.printLR( "\nMaksutapa", getResources().getString( R.string.svea ) );
				pbReceipt = laskutettava.concat( "svea" );
				break;
			case BILLING_COMPANY:
				receipt.printLR( "\nMaksutapa", "Laskutus (yritys)" );
				pbReceipt = laskutettava.concat( "laskutus_yritys" );
				break;
			default:
				receipt.printLR( "\nMaksutapa", getResources().getString( R.string.unknown ) );
				// Unknown methods send only the prefix, which may be empty.
				pbReceipt = laskutettava;
				break;
		}
		if ( counter.getPayMethod() == FeeCounter.PayMethod.BILLING )
		{
			receipt.feed( 1 );

			if ( reservation != null )
			{
				log.debug( "Payment laskutuslupa: " + reservation.billing );
				// listType välitetään palvelimelle maksutapahtuman yhteydessä
				limoFinlandLaskutusnumero = reservation.listType ? 1 : 0;
				// The reservation's customerName is preferred over name; the intent's customerName
				// is used only when there is no reservation.
				if ( reservation.customerName != null )
				{
					receipt.printLR( "Laskutettava:", reservation.customerName );
				} else if ( reservation.name != null )
				{
					receipt.printLR( "Laskutettava:", reservation.name );
				}
			} else
			{
				if ( getIntent().getStringExtra( "customerName" ) != null && !getIntent().getStringExtra( "customerName" ).equals( "" ) )
				{
					receipt.printLR( "Laskutettava:", getIntent().getStringExtra( "customerName" ) );
				}
			}

			if ( getIntent().getStringExtra( "laskutusnumero" ) != null && !getIntent().getStringExtra( "laskutusnumero" ).isEmpty() )
			{
				receipt.printLR( "Laskutusnro:", getIntent().getStringExtra( "laskutusnumero" ) );
			}

			// Remaining is the total minus earlier payments; for example, a total of 80 with 30
			// paid before prints 50.
			float billingSum = counter.getTotalSum();
			float billingPaid = counter.getAmountPaid() - counter.getSumOfLatestPayment();
			receipt.printLR( "Summa yhteensä", fmt.format( billingSum ) );
			receipt.printLR( "Maksetut osuudet", fmt.format( -billingPaid ) );
			receipt.printLR( "Maksamatta", fmt.format( billingSum - billingPaid ) );
			float omavastuu = getIntent().getFloatExtra( "omavastuu", 0f );
			// The deductible note is printed only when the amount is at least a cent.
			if ( omavastuu >= 0.01f )
			{
				receipt.feed( 1 );
				receipt.printL( "Tähän maksuun liittyy omavastuu " + ApeFormat.moneyFormat().format( omavastuu ) + " EUR." );
				receipt.printLR( "Summa+omavastuu", ApeFormat.moneyFormat().format( billingSum ) );
			}

		}
		// An explanation is printed only when the brief is not blank after trimming.
		if ( !counter.getBrief().trim().equals( "" ) )
		{
			receipt.feed( 1 );
			receipt.printLR( "Selvitys:", counter.getBrief() );
		}

		receipt.feed( 1 );

		// These are empty underlined fields for the customer to fill in by hand.
		receipt.printUnderline();
		receipt.printL( "Mist\u00E4" );
		receipt.printUnderline();
		receipt.printL( "Mihin" );
		receipt.printUnderline();
		receipt.printL( "Ajon tarkoitus" );
		receipt.printUnderline();
		receipt.printL( "Auton k\u00E4ytt\u00E4j\u00E4" );
		receipt.printUnderline();
		receipt.printL( "Kuittaus" );

		receipt.feed( 4 );

		// Monospace keeps the formatter's left/right aligned columns lined up on screen.
		receiptLabel.setTypeface( Typeface.MONOSPACE );
		receiptLabel.setText( receipt.toString() );
		// Each receipt is saved under a new timestamp name, so repeated calls keep separate
		// copies.
		AppGlobals.AFS.storageSaveFile( "receipt_", String.valueOf( System.currentTimeMillis() ), receipt.toString() );

		ID travelId = counter.getTravelId();
		// The fare component sums the fare parts with the slow-drive, waiting and hourly charges;
		// a missing billing number is sent as an empty string.
		String paymentEvt = AppGlobals.TPM.createPaymentEvent(
			receipt_no,
			new Date(),
			counter.getSumOfLatestPaymentWithoutDiscount(),
			counter.getDiscount(),
			counter.getInitialPrice(),
			counter.getTotalFarePart() + counter.getPriceSlow() + counter.getPriceWait() + counter.getPriceHourTax(),
			counter.getTotalExtras(),
			pbReceipt,
			counter.getBrief(),
			travelId,
			(getIntent().getStringExtra( "laskutusnumero" ) != null) ? getIntent().getStringExtra( "laskutusnumero" ) : "",
			counter.getTaxPercent(),
			limoFinlandLaskutusnumero,
			getIntent().getStringExtra( "customerId" ),
			ApeLocationService.latitude,
			ApeLocationService.longitude,
			receipt.toString() );

		// The event goes to the reservation's channel when one exists and to the default channel
		// otherwise, keyed by the numeric receipt id.
		if ( reservation != null )
		{
			AppGlobals.Comm.get( reservation.apecomm ).queueSaveFile_QSEND( "payment_", String.valueOf( receipt_no.Id ), paymentEvt );
		} else
		{
			AppGlobals.Comm.get( "apecomm0" ).queueSaveFile_QSEND( "payment_", String.valueOf( receipt_no.Id ), paymentEvt );
		}

		// The transaction event is created only when both the card number and the card code are
		// non-empty.
		if ( getIntent().getStringExtra( "pbCardNumber" ) != null && getIntent().getStringExtra( "pbCardCode" ) != null && !getIntent().getStringExtra( "pbCardNumber" ).isEmpty() && !getIntent().getStringExtra( "pbCardCode" ).isEmpty() )
		{
			// Amounts are sent in cents by multiplying by 100 and casting to int, which truncates;
			// for example, 12.5 becomes 1250.
			String pbtransactionEvt = AppGlobals.TPM.createPbTransactionEvent(
				getIntent().getStringExtra( "pbCardNumber" ),
				"Teijo Testaaja",
				"",
				AppGlobals.Comm.get( "apecomm0" ).getSessionInfo().CarRegNumber,
				"",
				getIntent().getStringExtra( "pbCardCode" ),
				String.valueOf( System.currentTimeMillis() ),
				(int) (counter.getLatestCash() * 100f),
				(int) (counter.getTaxPercent()),
				(int) (counter.getLatestCash() * 100f),
				"",
				0,
				"",
				""
			);
			log.info( "pb transaction event created for paymentId " + receipt_no.FullId );
			if ( reservation != null )
			{
				AppGlobals.Comm.get( reservation.apecomm ).queueSaveFile_QSEND( "pb_", String.valueOf( receipt_no.Id ), pbtransactionEvt );
			} else
			{
				AppGlobals.Comm.get( "apecomm0" ).queueSaveFile_QSEND( "pb_", String.valueOf( receipt_no.Id ), pbtransactionEvt );
			}
		}

		// With the flag set or prices hidden, the activity finishes right after queueing, so the
		// receipt is never left on screen.
		boolean limoFinland = getIntent().getBooleanExtra( "limoFinland", false );
		if ( limoFinland )
		{
			close( null );
		} else if ( AppGlobals.Comm.get( "apecomm0" ).getSessionInfo().hidePrices )
		{
			close( null );
		}
	}

	/**
	 * kuitin näkymän otsikkopalkin valikko
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; the email item opens the dialog without auto-close, and
		// every item still reaches the superclass handler.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.receipt_email) {
			sendEmail(false);
		}
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens a non-cancelable dialog, so it closes only through its buttons; Send queues a
	 * SEND_EMAIL message and closes the activity too when autoCloseActivity is true.
	 */
	public void sendEmail(final boolean autoCloseActivity) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_send_receipt_email);
		dialog.setTitle(R.string.send_as_email);
		dialog.setCancelable(false);

		final EditText etEmailAddy = (EditText) dialog.findViewById(R.id.send_email_address);
		etEmailAddy.setText("");

		Button sendButton = (Button) dialog.findViewById(R.id.email_dialog_send);
		Button cancelButton = (Button) dialog.findViewById(R.id.email_dialog_cancel);

		// Keeps a reference to the activity for use inside the anonymous listeners.
		final Receipt thiz = this;
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = etEmailAddy.getText().toString();
				log.debug("Queueing email to: " + address);
				try {
					// Parameters are added in the order address, Base64 receipt text, then Base64
					// subject.
					ApeCommMsg msg = new ApeCommMsg("SEND_EMAIL");
					msg.addParam(address);
					// The label's text is what gets sent, so it is empty unless createReceipt has
					// already run.
					msg.addParamBase64(receiptLabel.getText().toString());
					msg.addParamBase64("Kuitti");

					AppGlobals.Comm.get("apecomm0").queueSaveFile("email", msg);
					dialog.dismiss();
					if (autoCloseActivity) {
						((Activity) thiz).finish();
					}
				} catch (Exception e) {
					// On failure the dialog stays open, so the user can correct the address or
					// cancel.
					log.error("Error queueing email", e);
					ApeAndroid.showDialogOk(
						getString(R.string.error_title),
						getString(R.string.dialog_email_senderror),
						(Activity) thiz
					);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * sulkee kuittinäkymän
	 */
	public void close( View v )
	{
		// The View parameter lets this serve as a layout click handler; createReceipt calls it
		// with null.
		finish();
	}

	/**
	 * lähettää kuitin sähköpostiin
	 */
	public void sendReceiptByEmail(View v) {
		// Closes the receipt screen once the email has been queued.
		sendEmail(true);
	}

	/**
	 * kuitin tulostus käyttäjän painalluksesta
	 */
	public void onPrintReceipt( View view )
	{
		try
		{
			// Prints to the Bluetooth printer first; an IOException from either printer skips the
			// rest and shows the printer error dialog.
			receipt.sendToPrinter( AppGlobals.Printer );
			receipt.sendToNetsPrinter( AppGlobals.NetsPCI );
		} catch ( IOException e )
		{
			log.error( "PrintReceipt", e );
			ApeAndroid.showDialogOk( R.string.error_title, R.string.printer_bt_error, this );
		}
	}

}
