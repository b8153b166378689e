/*
 * Computes the fare of one taxi trip from distance and elapsed time, and then records how it is
 * paid. The constructor reads the meter type and the fee table to set per-fee-class distance
 * prices, extra prices, a per-second time price and a crossover speed. update and updateNoFix are
 * called repeatedly with location data. Each call bills the gap since lastEventTime as distance,
 * waiting, slow or hour-tax time, and treats a stretch without a fix as a tunnel. The getters sum
 * the raw amounts, pass each through ConvertTaxpercent, apply the discount and round to 0.1 steps
 * above the initial price. Pay, the share setters and setDiscount work on the payment list and the
 * split queue that those totals feed.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import fi.dallatra.ape.util.ApeMath;
import fi.dallatra.ape.util.TimeSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class FeeCounter implements Serializable, ApeLocationService.Listener {
	
	public static enum PayMethod {CASH, CARD, BILLING, PREPAID, MOBILE, SVEA, BILLING_COMPANY};
	/**
	 * Null until setPayMethod is called; this class only stores and returns it.
	 */
	PayMethod payMethod;
	/**
	 * Seconds billed at secondPrice while waiting or while no fix is available. The tunnel
	 * correction in update can lower it again.
	 */
	private float waitTime;
	private float slowTime; /* seconds */
	/**
	 * Seconds billed at secondPrice on the feetableTag 1 path, where time is charged alongside
	 * distance instead of as an alternative to it.
	 */
	private float hourTaxTime;
	private float noGpsTime;

	private TimeSpan totalTripTime;
	/**
	 * Stays 0 except for meter type 2, where it is multiplied by the whole trip time in
	 * getPrivatePricePerMinute.
	 */
	private float price_in_seconds;
	/**
	 * Hourly rate divided by 3600. For example, 36 per hour gives 0.01 per second, and the vip
	 * factor doubles it to 0.02.
	 */
	private float secondPrice;
	/**
	 * Step of fare rounding used by RoundFareIncrementAmount.
	 */
	private final float FEE_INC = 0.1f;
	/**
	 * Transient, so it is null after deserialization; logger() recreates it on first use.
	 */
	private transient Logger _log = null;

	/**
	 * Read from the "meterType" config key, defaulting to 1. Only 1, 2, 6, 7 and 8 get fee
	 * classes, and the other types make update, updateNoFix and setFeeType return early.
	 */
	private int MeterType;

	private Logger logger() {
		if (_log == null) {
			_log = Logger.getLogger("FeeCounter");
		}
		return _log;
	}

	private boolean paused = false;
	private boolean isWaiting = false;
	private boolean isTimeBased = false;
	private boolean increasedTaxPercent = false;
	private boolean isZeroTaxPercent = false;
	private boolean isContractPrice = false;
	private boolean useDMode = false;
	private boolean priceEdited = false;

	private int numFees, numExtras;

	private ID travelId;

	/**
	 * Zero until ResolveInitialFee runs from setFeeType. It is also the base that rounding
	 * measures its 0.1 steps from.
	 */
	private float initialPrice = 0;
	private float sumOflatestPayment = 0;
	private float sumOflatestPaymentWithoutDiscount = 0;
	private float latestPayment = 0;
	private float cash = 0;
	private float taxPercent;
	private boolean taxPercentChangeAutomaticLock = false;
	/**
	 * A fraction from 0 to 1 that totals are multiplied by as (1 - discount). setDiscount rejects
	 * values outside that range.
	 */
	private float discount = 0F; 	// 1.0F = 100%
	private float amountToPay = 0;
	private float amountToReturn = 0;
	/**
	 * 1 means a single payer. Above 1, getAmountToPay takes amounts from sharedAmounts and each
	 * Pay consumes one share.
	 */
	private int numberOfShares = 1;
	private float contractAmount = 0;
	private String brief = "";

	/**
	 * Indexed by fee type minus one. count holds distance added by AddDistance, or minutes added
	 * by AddSeconds, and price is per unit of count.
	 */
	private List<FeeClass> feeClasses; /* class of fee and meters */
	private List<Float> paidAmounts;
	private LinkedList<Float> sharedAmounts;
	private List<Extra> extras; /* in configuration extras are numbered from 1 */
	/**
	 * distLatest is the location service's total-distance reading at the last update, so the next
	 * update bills only the difference.
	 */
	private float distStart, distLatest, totalTripDistance;
	
	/**
	 * Distance covered while paused or on a contract price. getTripDistance returns it instead of
	 * the fee-class counts in contract mode.
	 */
	private float distContractTotal = 0;
	/**
	 * Speed below which time rather than distance is billed, computed as hourly time rate divided
	 * by per-distance rate. For example, 60 / 1.5 = 40.
	 */
	private float crossoverSpeed;
	private int feeType;
	private int feetableTag;

	private Date departTime;
	private Date endTime;
	private float startLat, startLon;
	private float endLat, endLon;
	private String endAddr;
	/**
	 * elapsedRealtime in milliseconds of the last billing step. Each update or updateNoFix charges
	 * the gap since this value.
	 */
	private long lastEventTime = 0;
	/**
	 * Evaluated once in the constructor, so a trip keeps its day or night prices even if it
	 * crosses the boundary.
	 */
	private boolean isDayTime;
	private Timer distanceBackupTimer;

	// Tunneli moodi
	private boolean distanceBackupTimerActive = false;
	private String orderID = null;
	/**
	 * Set by updateNoFix when the fix is lost at a known position. The next update with a fix
	 * bills the straight-line distance from tunnelStartLat and tunnelStartLon instead.
	 */
	private boolean tunnelModeEnabled = false;
	private long tunnelStartTimestamp = 0;
	private float tunnelStartLat = 0;
	private float tunnelStartLon = 0;
	private boolean mobilePaymentUsed = false;
	private boolean vip = false;

	/**
	 * Prices the trip from the fee table at construction time. Meter types outside the supported
	 * set leave the lists, totalTripTime and travelId null and lastEventTime at 0.
	 */
	public FeeCounter(boolean vip, int feetableTag, Context context) {
		/* start values */
		waitTime = 0;
		price_in_seconds = 0;
		// setDefaultTaxPercent(false) runs after MeterType is known and leaves the automatic tax
		// lock off, so ConvertTaxpercent may later switch the tax mode on its own.
		MeterType = AppGlobals.Conf.optInt("meterType", 1);
		setDefaultTaxPercent(false);
		totalTripDistance = 0;

		// Only some kinds of meters are set up here
		if (MeterType == 1 ||
				MeterType == 6 ||
				MeterType == 7 ||
				MeterType == 8 ||
				MeterType == 2) {

			this.vip = vip;
			this.feetableTag = feetableTag;
			// Multiplier applied to secondPrice and extra prices for vip trips. Fee-class distance
			// prices are not multiplied by it.
			int vipK = vip ? 2 : 1;

			// Must run before the fee-class loop, since meter type 6 picks "_night" prices when
			// this is false.
			isDayTime = isDayTime(context);

			// Starting both markers at the current total distance stops distance driven before the
			// trip from being billed by the first update.
			distStart = distLatest = ApeLocationService.totalDistance;
			travelId = AppGlobals.TPM.nextTravelId();
			startLat = ApeLocationService.latitude;
			startLon = ApeLocationService.longitude;

			numFees = FeeTable.getFeeLabels().size();
			numExtras = FeeTable.getExtraLabels().size();
			departTime = new Date();
			endTime = departTime;
			waitTime = 0F;
			slowTime = 0F;
			noGpsTime = 0F;
			hourTaxTime = 0F;
			totalTripTime = new TimeSpan();
			feeType = 1;
			paused = false;
			isTimeBased = (MeterType == 1 ||
					MeterType == 2);
			paidAmounts = new ArrayList<>();

			if (MeterType == 2) {
				// Hourly "odotus" fee turned into a per-second charge on the whole trip time. For
				// example, 36 per hour gives 0.01 per second.
				price_in_seconds = FeeTable.getInitialFee("odotus") / 3600;
			}
			// The "_uusi" fee table is used only under feetableTag 1 and only when its time fee is
			// positive. Objects.requireNonNull throws NullPointerException if no "apecomm0" entry
			// exists.
			if(feetableTag == 1 && FeeTable.getInitialFee("odotus_uusi") > 0f) {
				if(Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
					secondPrice = (FeeTable.getInitialFee("odotus_uusi") / 3600) * vipK;
					crossoverSpeed = FeeTable.getInitialFee("odotus_uusi") / FeeTable.getFee("taksa1_uusi");
					Log.wtf("feetable", "using Nortamaa style on new feetable: [secondPrice]=" + secondPrice + " [crossoverSpeed]=" + crossoverSpeed);
				}
				else {
					// crossoverSpeed stays 0 here because the feetableTag 1 branch of update, used
					// for sessions other than "132", never compares speed against it.
					secondPrice = (FeeTable.getInitialFee("odotus_uusi") / 3600) * vipK;
					crossoverSpeed = 0;
				}
			}
			else {
				if(getMeterType() == 7) {
					// Meter type 7 takes its time fee from "odotus1", and every other type takes
					// it from "odotus". Both divide by the "taksa1" distance fee to get the
					// crossover.
					secondPrice = (FeeTable.getInitialFee("odotus1") / 3600) * vipK;
					crossoverSpeed = FeeTable.getInitialFee("odotus1") / FeeTable.getFee("taksa1");
				}
				else {
					secondPrice = (FeeTable.getInitialFee("odotus") / 3600) * vipK;
					crossoverSpeed = FeeTable.getInitialFee("odotus") / FeeTable.getFee("taksa1");
				}
			}

			/*
			 *  When the speed of the vehicle is below crossoverSpeed, the time based tariff
			 *  is used instead of the distance-based tariff.
			 */

			/* create fee classes, and keep zero meter values */
			feeClasses = new ArrayList<>(numFees);
			extras     = new ArrayList<>(numExtras);

			List<String> extraLabels = FeeTable.getExtraLabels();

			// create extra entries and their labels and values
			for (int i=0; i<numExtras; i++) {
				// Config extra keys are numbered from 1, so list index 0 reads "extra1", or
				// "extra1_uusi" under feetableTag 1 with session "132".
				Extra extra = new Extra();
				extra.count = 0;
				if(feetableTag == 1 && Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
					extra.unitPrice = FeeTable.getExtraPrice("extra" + (i + 1) + "_uusi") * vipK;
				}
				else {
					extra.unitPrice = FeeTable.getExtraPrice("extra" + (i + 1)) * vipK;
				}
				extra.id = extraLabels.get(i);
				extras.add(extra);
			}

			//
			// create fee table, and keep zero meter values
			//
			for (int i=0; i<numFees; i++) {
				FeeClass feeClass = new FeeClass();
				// A positive "_uusi" price under feetableTag 1 takes precedence. Otherwise meter
				// type 6 chooses day or "_night" prices, and all other types read plain "taksaN".
				if(feetableTag == 1 && FeeTable.getFee("taksa"+(i+1)+"_uusi") > 0f) {
					feeClass.price = FeeTable.getFee("taksa" + (i + 1) + "_uusi");
				}
				else if(MeterType == 6) {
					if(isDayTime) {
						feeClass.price = FeeTable.getFee("taksa" + (i + 1));
					}
					else {
						feeClass.price = FeeTable.getFee("taksa" + (i + 1) + "_night");
					}
				}
				else {
					feeClass.price = FeeTable.getFee("taksa" + (i + 1));
				}
				feeClass.count = 0;
				feeClasses.add(feeClass);
			}

			// Starts the clock at construction, so the first update bills only the time since the
			// counter was created.
			lastEventTime = SystemClock.elapsedRealtime();
		}

		Log.wtf("FEE METER TYPE ==> ", String.valueOf(getMeterType()));
		Log.wtf("FEE CLASS ==> ", Arrays.toString(getFeeClasses()));
		Log.wtf("FEE TABLE SIZE ===> ", String.valueOf(FeeTable.getFeeLabels().size()));

	}

	public int getMeterType() {
		return MeterType;
	}

	public void setDistLatest(float f) {
		distLatest = f;
	}

	public void setDistStart(float d) {
		distStart = d;
	}

	public void setDistance(float d) {
		// NOP
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String s) {
		brief = s;
	}

	public boolean isMobilePaymentUsed() {
		return mobilePaymentUsed;
	}

	public void setMobilePaymentUsed(boolean b) {
		mobilePaymentUsed = b;
	}

	@Override
	public void update() {
		// Unsupported meter types have no fee classes, so nothing is billed and lastEventTime is
		// never advanced.
		if (MeterType != 1 &&
				MeterType != 6 &&
				MeterType != 7 &&
				MeterType != 8 &&
				MeterType != 2) {
			return;
		}

		// Disable the backup timer.
		if(distanceBackupTimerActive) {
			// The flag is only cleared here; updateNoFix sets it again while there is no fix.
			distanceBackupTimerActive = false;
		}

		long newEventTime = SystemClock.elapsedRealtime();
		long eventMillis = newEventTime - lastEventTime;
		// Distance since the previous update, measured from distLatest, which is refreshed at the
		// end of this method.
		float mAddedDistance = ApeLocationService.totalDistance - distLatest;
		// Trip time grows on every call, including paused and contract periods. The meter type 2
		// per-minute charge is based on it.
		totalTripTime.addSeconds(eventMillis / 1000f);

		// While paused or on a contract price, the new distance only feeds distContractTotal, and
		// no time or distance is billed.
		final boolean isPaused = this.paused || this.isContractPrice();
		if(isPaused) {
			distContractTotal += mAddedDistance;
		}
		// Going through a tunnel
        else if (tunnelModeEnabled) {
            tunnelModeEnabled = false;
            final float newLat = ApeLocationService.latitude;
            final float newLon = ApeLocationService.longitude;
            // Measured from the timestamp set when updateNoFix entered tunnel mode, so it covers
            // the whole stretch without a fix.
            final long secondsOnTunnel = (newEventTime - tunnelStartTimestamp) / 1000;
            final float kms = ApeMath.getGpsDistance(tunnelStartLat, tunnelStartLon, newLat, newLon);

            logger().debug("Tunnel: end at " + newLat + " " + newLon + ". Secs spent in tunnel: " + secondsOnTunnel + " km: " + String.format(Locale.getDefault(), "%.1f", kms));
            // Average speed from the straight-line distance. For example, 2 km in 60 s gives 120.
            // Zero seconds makes the float division infinite or NaN, and either fails the check
            // below, so no distance is added.
            final double speed = 3600f * kms / (float)secondsOnTunnel;
            logger().debug(String.format(Locale.getDefault(), "Avg speed: %.1f km/h", speed));

            // 150 km/h is a very arbitrary value, we'll just silently ignore big jumps.
            if (speed < 150) {
				// Under feetableTag 1 the tunnel distance is billed whenever not waiting. The
				// service's mAddedDistance is not used on this path.
				if(this.feetableTag == 1) {
					if(!isWaiting)
						AddDistance(feeType, kms);

				}
				else {
					// Elsewhere, the distance counts only above crossoverSpeed, and the tunnel
					// seconds that updateNoFix put into waitTime are removed so they are not
					// billed twice.
					if (speed > crossoverSpeed && !isWaiting) {
						logger().debug(String.format(Locale.getDefault(), "APPLYING tunnel kilometers from waitTime: %.1f", waitTime));
						// Also subtract this from waitTime to not mess things up.
						waitTime -= secondsOnTunnel;

						AddDistance(feeType, kms);
					}
				}
            }
            logger().debug("You driving " + String.format(Locale.getDefault(), " %.1f km/h", speed) + " through tunnel eh?? Don't think so, not adding any distance!");

        } else if(this.feetableTag == 1 && !Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
			// This branch bills distance and also accrues hourTaxTime on every call, so time is
			// charged even while driving.
			if(!this.isWaiting())
				AddDistance(feeType, mAddedDistance);
			hourTaxTime += eventMillis * 0.001f;
		} else {

            // Each call bills exactly one bucket. For example, with a crossover of 40 and a speed
            // of 30, not waiting, slowTime grows and the distance delta is dropped.
            isTimeBased = ApeLocationService.currentSpeed < crossoverSpeed;

            if (this.isWaiting()) {
                waitTime += eventMillis * 0.001f;
            } else if (isTimeBased) {
                slowTime += eventMillis * 0.001f;
            } else {
                AddDistance(feeType, mAddedDistance);
            }
        }

		// Runs on every branch, including paused and tunnel, so the next call measures time and
		// distance only from this point.
		lastEventTime = newEventTime;
		distLatest = ApeLocationService.totalDistance;
	}

    // If there's no GPS, it's impossible to get distance but we still want to do something useful
    public void updateNoFix() {
        if (MeterType != 1 &&
                MeterType != 6 &&
                MeterType != 7 &&
                MeterType != 8 &&
                MeterType != 2) {
            return;
        }


        // Advances trip time even when paused, like update does.
        long newEventTime = SystemClock.elapsedRealtime();
        long eventMillis = newEventTime - lastEventTime;
        totalTripTime.addSeconds(eventMillis / 1000f);

		// When paused, no time is billed and tunnel mode is not entered. lastEventTime still
		// advances at the end.
		if (!this.paused) {
			if(!distanceBackupTimerActive) {
				distanceBackupTimerActive = true;
			}

			// A contract price blocks time billing but still counts noGpsTime. The bucket follows
			// the same feetableTag and session split as update.
			if(!this.isContractPrice()) {
				if(this.feetableTag == 1 && !Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
					hourTaxTime += eventMillis * 0.001f;
				} else
					waitTime += eventMillis * 0.001f;
			}
			noGpsTime += eventMillis * 0.001f;
			lastEventTime = SystemClock.elapsedRealtime();

			// Tunnel mode starts only once per outage. A 0,0 last position is taken as having no
			// usable start point.
			if (!tunnelModeEnabled &&                       // If tunnel mode is not enabled already ...
					ApeLocationService.latitude != 0 &&   // And the last lat+lon we have is not 0.0, 0.0
					ApeLocationService.longitude != 0) {  // Then enable tunnel mode

				tunnelModeEnabled = true;
				// lastEventTime has just been set to the current clock, so the tunnel duration
				// starts from this call.
				tunnelStartTimestamp = lastEventTime;
				tunnelStartLat = ApeLocationService.latitude;
				tunnelStartLon = ApeLocationService.longitude;

				logger().warn("Tunnel: started at " + tunnelStartLat + " " + tunnelStartLon);
			}
		}

		lastEventTime = newEventTime;
	}

	public String getActiveOrder() {
		return orderID;
	}

	public void setActiveOrder(String orderID) {
		this.orderID = orderID;
	}

	public float getTaxPercent() {
		return taxPercent;
	}

	private void setTaxPercent(float newTaxPercent) {
		taxPercent = newTaxPercent/100 +1;
	}

	/**
	 * Close failures are printed and swallowed so reading the holiday list never throws.
	 */
	private static void closeQuietly(BufferedReader reader) {
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Day or night for the current moment. The holidays raw resource is read as lines in
	 * yyyy-MM-dd form. A holiday today counts as Sunday, and a holiday tomorrow counts as
	 * Saturday. Each meter type then applies its own hour window, and unsupported types return
	 * true.
	 */
	public boolean isDayTime(Context context) {
		if (MeterType == 1) {

			InputStream inputStream = context.getResources().openRawResource(R.raw.holidays);

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(reader);
			}
			String[] holidays = sb.toString().split("\n");


			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			int day = cal.get(Calendar.DAY_OF_WEEK);

			// Compares today's formatted date against every line. If tomorrow is not a holiday,
			// cal is moved back to today; either way the hour of day used below is unchanged.
			if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
				day = Calendar.SUNDAY;
			} else {
				cal.add(Calendar.DATE, 1);

				if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
					day = Calendar.SATURDAY;
				} else {
					cal.add(Calendar.DATE, -1);
				}
			}


			switch (day) {
				case Calendar.SUNDAY:
					return false;
				case Calendar.SATURDAY:
					// Meter type 1 on a Saturday is day from hour 6 through hour 15. For example,
					// 15:59 gives true and 16:00 gives false.
					return cal.get(Calendar.HOUR_OF_DAY) <= 15 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					// Meter type 1 on a weekday is day from hour 6 through 19, so 19:45 is still
					// day.
					return cal.get(Calendar.HOUR_OF_DAY) <= 19 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
			}
		} else if (MeterType == 6) {

			InputStream inputStream = context.getResources().openRawResource(R.raw.holidays);

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(reader);
			}
			String[] holidays = sb.toString().split("\n");


			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			int day = cal.get(Calendar.DAY_OF_WEEK);

			if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
				day = Calendar.SUNDAY;
			} else {
				cal.add(Calendar.DATE, 1);

				if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
					day = Calendar.SATURDAY;
				} else {
					cal.add(Calendar.DATE, -1);
				}
			}


			switch (day) {
				case Calendar.SUNDAY:
				case Calendar.SATURDAY:
					// Meter type 6 treats the whole weekend, and days before holidays, as night.
					return false;
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					return cal.get(Calendar.HOUR_OF_DAY) < 20 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
			}
		} else if (MeterType == 7) {

			InputStream inputStream = context.getResources().openRawResource(R.raw.holidays);

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(reader);
			}
			String[] holidays = sb.toString().split("\n");


			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			int day = cal.get(Calendar.DAY_OF_WEEK);

			if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
				day = Calendar.SUNDAY;
			} else {
				cal.add(Calendar.DATE, 1);

				if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
					day = Calendar.SATURDAY;
				} else {
					cal.add(Calendar.DATE, -1);
				}
			}


			switch (day) {
				case Calendar.SUNDAY:
					return false;
				case Calendar.SATURDAY:
					return cal.get(Calendar.HOUR_OF_DAY) < 16 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					return cal.get(Calendar.HOUR_OF_DAY) < 20 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
			}
		} else if (MeterType == 8) {

			InputStream inputStream = context.getResources().openRawResource(R.raw.holidays);

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(reader);
			}
			String[] holidays = sb.toString().split("\n");


			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			int day = cal.get(Calendar.DAY_OF_WEEK);

			if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
				day = Calendar.SUNDAY;
			} else {
				cal.add(Calendar.DATE, 1);

				if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
					day = Calendar.SATURDAY;
				} else {
					cal.add(Calendar.DATE, -1);
				}
			}


			switch (day) {
				case Calendar.SUNDAY:
					// Meter type 8 gives Sundays and holidays the same 6 to 16 window as
					// Saturdays.
					return cal.get(Calendar.HOUR_OF_DAY) < 16 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
				case Calendar.SATURDAY:
					return cal.get(Calendar.HOUR_OF_DAY) < 16 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					return cal.get(Calendar.HOUR_OF_DAY) < 20 && cal.get(Calendar.HOUR_OF_DAY) >= 6;
			}
		}
			else if (MeterType == 2) {

				InputStream inputStream = context.getResources().openRawResource(R.raw.holidays);

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();

				String line;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(reader);
				}
				String[] holidays = sb.toString().split("\n");


				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				int day = cal.get(Calendar.DAY_OF_WEEK);

				if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
					day = Calendar.SUNDAY;
				} else {
					cal.add(Calendar.DATE, 1);

					if (Arrays.asList(holidays).contains(sdf.format(cal.getTime()))) {
						day = Calendar.SATURDAY;
					} else {
						cal.add(Calendar.DATE, -1);
					}
				}


				switch (day) {
					case Calendar.SUNDAY:
						// Meter type 2 uses one window from 7 until 18 on every day.
						return cal.get(Calendar.HOUR_OF_DAY) < 18 && cal.get(Calendar.HOUR_OF_DAY) >= 7;
					case Calendar.SATURDAY:
						return cal.get(Calendar.HOUR_OF_DAY) < 18 && cal.get(Calendar.HOUR_OF_DAY) >= 7;
					case Calendar.MONDAY:
					case Calendar.TUESDAY:
					case Calendar.WEDNESDAY:
					case Calendar.THURSDAY:
					case Calendar.FRIDAY:
						return cal.get(Calendar.HOUR_OF_DAY) < 18 && cal.get(Calendar.HOUR_OF_DAY) >= 7;
				}
			} else {
				return true;
			}

			return false;

    }

    /**
     * feeType is one-based. Other meter types add nothing, and a feeType beyond the list throws
     * IndexOutOfBoundsException.
     */
    public void AddDistance(int feeType, float meters) {
        if (MeterType == 1 ||
				MeterType == 7 ||
				MeterType == 8 ||
		        MeterType == 2) {
            FeeClass tmp = feeClasses.get(feeType - 1);
            tmp.count += meters;
            feeClasses.set(feeType - 1, tmp);
        }
		if(MeterType == 6) {

				// night fee types 5-8 share the day fee classes 1-4
				if (feeType == 5) feeType = 1;
				else if (feeType == 6) feeType = 2;
				else if (feeType == 7) feeType = 3;
				else if (feeType == 8) feeType = 4;

				FeeClass tmp = feeClasses.get(feeType - 1);
				tmp.count += meters;

				feeClasses.set(feeType - 1, tmp);

		}
    }


	/**
	 * Adds minutes, not seconds, to the class count. For example, 90 s adds 1.5. Fee type 0 and
	 * fee type 1 both land in index 0.
	 */
	public void AddSeconds(int feeType, float seconds) {
		if((feeType - 1) == -1) feeType = 0;
		else feeType--;
		FeeClass tmp = feeClasses.get(feeType);
		tmp.count += (seconds / 60f);

		feeClasses.set(feeType, tmp);
	}


	/**
	 * Capped at 5 units. The returned count is the unchanged value once the cap is reached.
	 */
	public int AddExtra(int eId) {
		Extra tmp = extras.get(eId);
		if (tmp.count < 5) {
			tmp.count++;
			extras.set(eId, tmp);
		}
		return extras.get(eId).count;
	}

	/**
	 * Never goes below zero. Extra prices are not recomputed here; only the count changes.
	 */
	public int SubstractExtra(int eId) {
		Extra tmp = extras.get(eId);
		if (tmp.count > 0) {
			tmp.count--;
			extras.set(eId, tmp);
		}
		return extras.get(eId).count;
	}

	protected float ConvertTaxpercent(float p) {
		// Getters call this, and it can change state. Prices are taken to include the default
		// rate (alv1 of the day). With the increased rate, p is divided by (alv1 / 100 + 1) and
		// multiplied by (alv2 / 100 + 1). A taxPercent of exactly 0 only divides by the first.
		float alv2 = (Alv.getAlv2().floatValue() / 100) + 1;
		float alv1 = (Alv.getAlv1().floatValue() / 100) + 1;
		// With example rates of 10 and 20 percent, an increased-rate price of 11 becomes 11 / 1.1
		// * 1.2 = 12.
		if (increasedTaxPercent && !isContractPrice)
			p = (p / alv1)*alv2;
		else
			if (taxPercent == 0 && !isContractPrice)
				p /= alv1;
			else
				if (isZeroTaxPercent && !isContractPrice)
					if(increasedTaxPercent)
						p /= alv2;

		// Unless locked or on the increased rate, the mode follows Alv.isDefaultZeroAlv. Both
		// setters called here set the lock, so the switch happens at most once until a manual
		// setter clears it.
		if(!taxPercentChangeAutomaticLock && !increasedTaxPercent)
			if(isZeroTaxPercent && !Alv.isDefaultZeroAlv()) {
				setDefaultTaxPercent(true);
				return p;
			}
			else if(!isZeroTaxPercent && Alv.isDefaultZeroAlv()) {
				setZeroTaxPercent(true);
			}

		return p;
	}

	public Extra getExtra(int extra_id) {
		return extras.get(extra_id);
	}


	public float getTotalExtras() {
		// Extras are summed before conversion, so the conversion runs once on the total.
		return ConvertTaxpercent(getPrivateTotalExtras());
	}
	//
	//	get total amount of all extras
	//
	private float getPrivateTotalExtras() {
		float sum = 0F;
		for (int i=0; i<extras.size(); i++)
			sum += (extras.get(i).count * extras.get(i).unitPrice);
		return sum;
	}
	public float getTotalFarePart() {
		return ConvertTaxpercent(getPrivateTotalFarePart());
	}
	
	private float getPrivateTotalFarePart() {
		// In contract mode the fee classes are ignored and the contract amount stands in for the
		// distance part.
		if(!isContractPrice) {
			float sum = 0F;
			for (int i = 0; i < feeClasses.size(); i++) {
				sum += feeClasses.get(i).price * feeClasses.get(i).count;
			}
			return sum;
		} 
		else
			return getContractAmount();
	}

	public float getContractAmount() {
		return contractAmount;
	}

	public void setContractAmount(float f) {
		contractAmount = f;
	}

	public float getTotalWithoutExtras() {
		return ConvertTaxpercent(RoundFareIncrementAmount(getPrivateTotalWithoutExtras()));
	}

	public float RoundFareIncrementAmount(float f) {
		// Floors the amount above initialPrice to 0.1 steps, with 0.001 slack for float error. For
		// example, initialPrice 5 and f 12.349 give floor(73.5) = 73, so the result is 12.3.
		return (float) (Math.floor(((f - initialPrice)+0.001f) / (double) FEE_INC) * (double) FEE_INC) + initialPrice;
	}

	private float getPrivateTotalWithoutExtras() {
		// These are all raw fee-table amounts; the caller applies tax conversion and rounding.
		return getPrivateTotalFarePart() + getPrivateInitialPrice() + getPrivatePriceSlow() + getPrivatePriceWait() + getPrivatePriceHourTax();
	}

	private float getPrivateInitialPrice() {
		if(!isContractPrice) {
			return initialPrice;
		} else
			return 0f;
	}

	private float getPrivatePriceSlow() {
		if(isContractPrice)
			return 0f;
		else
			return secondPrice * getSecondsSlow();
	}

	private float getPrivatePriceWait() {
		if(isContractPrice)
			return 0f;
		else
			return secondPrice * getSecondsWait();
	}

	public float getSecondPrice() {
		return secondPrice;
	}

	private float getPrivatePriceHourTax() {
		if(isContractPrice)
			return 0f;
		else
			return secondPrice * getSecondsHourTax();
	}

	public float getSecondsSlow() {
		return slowTime;
	}

	public float getSecondsWait () {
		return waitTime;
	}

	public float getSecondsHourTax() {
		   return hourTaxTime;
	}

	public float getSecondsWithoutGPS () {
		return noGpsTime;
	}

	public void addSecondsWithoutGPS (float secs)
	{
		// Seconds without GPS are billed as waiting as well as counted separately.
		this.noGpsTime += secs;
		this.waitTime += secs;
	}

	public float getTotalSum()
	{
		return getPrivateTotalSum();
	}

	public void setPriceEdited(boolean b) {
		this.priceEdited = b;
	}

	public float getPrivateTotalSum()
	{
		// When priceEdited is set, contractAmount is used as the price, just as in contract mode,
		// and rounding is skipped.
		if (!isContractPrice && !priceEdited) {
			if(MeterType != 2) {
				// Each part is converted separately before summing. The discount applies before
				// the final rounding, so a discounted total still lands on a 0.1 step above
				// initialPrice.
				return RoundFareIncrementAmount((ConvertTaxpercent(initialPrice)
						+ ConvertTaxpercent(getPrivateTotalExtras())
						+ ConvertTaxpercent(getPrivateTotalFarePart())
						+ ConvertTaxpercent(getPrivatePriceSlow())
						+ ConvertTaxpercent(getPrivatePriceWait())
						+ ConvertTaxpercent(getPrivatePriceHourTax())) * (1F - discount));
			} else {
				// Meter type 2 also adds the per-minute charge on the whole trip time.
				return RoundFareIncrementAmount((ConvertTaxpercent(initialPrice)
						+ ConvertTaxpercent(getPrivateTotalExtras())
						+ ConvertTaxpercent(getPrivateTotalFarePart())
						+ ConvertTaxpercent(getPrivatePriceSlow())
						+ ConvertTaxpercent(getPrivatePriceWait())
						+ ConvertTaxpercent(getPrivatePriceHourTax())
						+ ConvertTaxpercent(getPrivatePricePerMinute())) * (1F - discount));
			}
		} else {
			return ConvertTaxpercent(getContractAmount() * (1F - discount));
		}
	}

	public float getPrivatePricePerMinute() {
        if (isContractPrice)
			return 0f;
        else
	        return totalTripTime.TotalSeconds() * this.price_in_seconds;
    }

	public float getTotalSumNoRounding() {
		// This contract path is not passed through ConvertTaxpercent, and priceEdited is not
		// consulted.
		if(isContractPrice) {
			return getContractAmount() * (1F - discount);
		} else {
			return (ConvertTaxpercent(initialPrice)
					+ ConvertTaxpercent(getPrivateTotalExtras())
					+ ConvertTaxpercent(getPrivateTotalFarePart())
					+ ConvertTaxpercent(getPrivatePriceSlow())
					+ ConvertTaxpercent(getPrivatePriceWait())
					+ ConvertTaxpercent(getPrivatePriceHourTax())
					+ ConvertTaxpercent(getPrivatePricePerMinute())
			) * (1F - discount);
		}
	}

	public float getTotalSumWithoutTax() {
		// taxPercent holds the plain percent from the tax setters. For example, 10 divides the
		// total by 1.1.
		return getTotalSum() / (taxPercent / 100 + 1);
	}

	public float getTotalSumWithoutDiscount() {
		// No discount and no rounding. In contract mode the contract amount replaces the sum.
		float sum = (ConvertTaxpercent(initialPrice)
				+ ConvertTaxpercent(getPrivateTotalExtras())
				+ ConvertTaxpercent(getPrivateTotalFarePart())
				+ ConvertTaxpercent(getPrivatePriceSlow())
				+ ConvertTaxpercent(getPrivatePriceWait())
				+ ConvertTaxpercent(getPrivatePriceHourTax())
				+ ConvertTaxpercent(getPrivatePricePerMinute()));

		if(isContractPrice)
			sum = getContractAmount();
		return sum;
	}
	
	public float getInitialPrice() {
		return ConvertTaxpercent(getPrivateInitialPrice());
	}
	
	public float getDiscountAmount() {
		// Negative when a discount applies, and it also absorbs the rounding in getTotalSum. For
		// example, 20 undiscounted at 10 percent gives 18 - 20 = -2.
		return getTotalSum() - getTotalSumWithoutDiscount();
	}


	public float getAmountPaid()
	{
		float sum = 0F;
		for(int i=0; i<paidAmounts.size(); i++) sum += paidAmounts.get(i).floatValue();
		
		return sum;
	}

	public float getAmountRemaining() {
		return getTotalSum() - getAmountPaid();
	}

	public float getAmountToPay() {
		// A single payer owes the whole remaining total. In split mode amountToPay counts only
		// from 0.05 upward; otherwise the next queued share is returned.
		if(numberOfShares == 1)
			return this.getTotalSum() - getAmountPaid();
		if(amountToPay >= 0.05f)
			return amountToPay;
		else
			return sharedAmounts.getFirst();
	}

	public void setAmountToPay(float amount) {
		// Replaces the queue with one share and increases the share count. Going from 1 to 2
		// shares makes getAmountToPay return this amount.
		sharedAmounts = new LinkedList<Float>();
		sharedAmounts.addFirst(amount);
		numberOfShares++;
	}
	
	public float getAmountToPayWithoutDiscount() {
		if(numberOfShares == 1)
			return getTotalSumWithoutDiscount() - getAmountPaid();
		if(amountToPay >= 0.05f)
			return amountToPay;
		else
			return sharedAmounts.getFirst();
	}

	public float getSumOfLatestPayment() {
		return sumOflatestPayment;
	}
	
	public float getSumOfLatestPaymentWithoutDiscount() {
		return sumOflatestPaymentWithoutDiscount;
	}

	public int getNumberOfSharesPayment() {
		return numberOfShares;
	}

	public void setNumberOfSharesPayment(int numberOfShares) {
		this.numberOfShares = numberOfShares;
		sharedAmounts = new LinkedList<Float>();
		// Splits the current remainder evenly. For example, 30 remaining over 3 shares queues 10
		// three times.
		for(int i = 0; i < numberOfShares; i++)
			sharedAmounts.addFirst(getAmountRemaining() / numberOfShares);
	}

	public void Pay(float p) {
		cash = p;
		// Captured before paidAmounts grows, because getAmountToPay subtracts what has been paid.
		sumOflatestPayment = getAmountToPay();

		// Scales the payment back up by the discount. A 100 percent discount would divide by zero,
		// so that case uses the undiscounted amount due instead.
		if(discount < 1F)
			sumOflatestPaymentWithoutDiscount = getAmountToPay() / (1f - discount);
		else
			sumOflatestPaymentWithoutDiscount = getAmountToPayWithoutDiscount();

		// Overpayment records only the amount due and keeps the change. For example, 12.3 due and
		// 20 given records 12.3 and returns 7.7.
		if (getAmountToPay() < p) {
			paidAmounts.add(getAmountToPay()); /* given amount is more than enough */
			amountToReturn = p - sumOflatestPayment;
			latestPayment = sumOflatestPayment;

		} else {
			paidAmounts.add(p);    /* only amount for paying given price is reserved */
			amountToPay = 0;
			amountToReturn = 0;
			latestPayment = p;
		}
		
		// Each payment consumes the head share, so the next getAmountToPay returns the following
		// one.
		if(numberOfShares > 1) {
			numberOfShares--;
			sharedAmounts.removeFirst();
		}
	}


	public FarePart[] getFares ()
	{
		// Sized by numFees from construction. Each entry pairs the raw count with its
		// tax-converted price.
		FarePart[] arr = new FarePart[this.numFees];

		for (int i = 0; i < feeClasses.size (); i++) {
			FarePart p = new FarePart ();
			p.distance = feeClasses.get (i).count;
			p.price = ConvertTaxpercent (feeClasses.get (i).price * feeClasses.get (i).count);
			arr[i] = p;
		}

		return arr;
	}



	/**
	 * Non-static inner classes, so each instance refers to its FeeCounter, and serializing one
	 * serializes the counter too.
	 */
	public class Extra implements Serializable {
		public int count;
		public float unitPrice;
		public String id; // Externally defined
	}

	public class FeeClass implements Serializable {
		public float price;
		public float count;
	}

	public class FarePart implements Serializable {
		public float distance, price;
	}

	public void Stop ()
	{
		// Marks the end point. Any exception while reading the location is ignored so pausing
		// always happens first.
		try {
			paused = true;
			endTime = new Date ();
			endLat = ApeLocationService.latitude;
			endLon = ApeLocationService.longitude;
		}
		catch (Exception e) {
		}
	}

	public void Start ()
	{
		paused = false;
	}

	public float getStartLat() {
		return startLat;
	}

	public float getStartLon() {
		return startLon;
	}

	public float getEndLat() {
		return endLat;
	}

	public float getEndLon() {
		return endLon;
	}

	public float getTripDistance()
	{
		float f = 0;

		// Contract mode reports the distance gathered while paused or on a contract price instead
		// of the class counts.
		if(isContractPrice)
			return distContractTotal;

		for (FeeClass fc : feeClasses) {
			f += fc.count;
		}
		return f;
	}

	public boolean isWaiting ()
	{
		return isWaiting;
	}

	public void setWaiting(boolean w) {
		isWaiting = w;
	}

	public float getPriceSlow() {
		return ConvertTaxpercent(getPrivatePriceSlow());
	}

	public float getPriceWait() {
		return ConvertTaxpercent(getPrivatePriceWait());
	}

	public float getPriceHourTax() {
		return ConvertTaxpercent(getPrivatePriceHourTax());
	}
	
	@Override
	public String toString() {
		// Formatted with the default locale, so the decimal separator may be a comma.
		return String.format(Locale.getDefault(), "%.2f", RoundFareIncrementAmount(getAmountRemaining()));
	}

	public boolean isTimeBased ()
	{
		return isTimeBased;
	}

	public Extra[] getExtras ()
	{
		// The array holds the same Extra objects as the list, so changes to its elements change
		// this counter's extras.
		Extra[] arr = extras.toArray (new Extra[extras.size ()]);

		if (this.increasedTaxPercent) {
			for (int i = 0; i < arr.length; i++)
				arr[i].unitPrice = arr[i].unitPrice;
		}

		return arr;
	}

	public void setDefaultTaxPercent (boolean automatic)
	{
		// When the default is zero tax, zero mode is chosen and the automatic lock is cleared
		// whatever argument was passed.
		if (Alv.isDefaultZeroAlv()) {
			this.setZeroTaxPercent (false);
			return;
		}

		taxPercentChangeAutomaticLock = automatic;
		increasedTaxPercent = false;
		isZeroTaxPercent = false;
		taxPercent = Alv.getAlv1().floatValue();
	}

	public void setOtherTaxPercent()
	{
		// Leaves the automatic lock as it was. ConvertTaxpercent skips automatic switching while
		// the increased rate is on.
		increasedTaxPercent = true;
		isZeroTaxPercent = false;
		taxPercent = Alv.getAlv2().floatValue();
	}


	public void setZeroTaxPercent (boolean automatic)
	{
		taxPercentChangeAutomaticLock = automatic;
		increasedTaxPercent = false;
		isZeroTaxPercent = true;
		taxPercent = Alv.getAlv0().floatValue();
	}


	public boolean isPaused ()
	{
		return paused;
	}

	public void setPaused (boolean p)
	{
		paused = p;
	}

	public float getDiscount ()
	{
		return discount;
	}

	public void setDiscount (float d)
	{
		/* 0.0-1.0 */
		if (d <= 1.0f && d >= 0) {
			discount = d;
			sharedAmounts = new LinkedList<Float>();
			numberOfShares = 1;
		}

	}

	public void resetLastEventTime() {
		// Lets the next update skip billing the gap since the last event, for example after a
		// restart.
		lastEventTime = SystemClock.elapsedRealtime();
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int i) {

		Log.wtf("Fee", "feetype"+ i);

		// Unsupported meter types keep their fee type and prices unchanged.
		if (MeterType != 1 &&
				MeterType != 6 &&
				MeterType != 7 &&
				MeterType != 8 &&
				MeterType != 2) {
			return;
		}

		feeType = i;

		boolean isTaxameter = MeterType == 1 ||
				              MeterType == 6 ||
				              MeterType == 8;
		// Meter types 2 and 7 recompute the crossover and secondPrice from "odotus1" for fee types
		// 1 to 4 and from "odotus2" above that, replacing the values set by the constructor.
		if (!isTaxameter) {

			float odotus1Rate = FeeTable.getInitialFee("odotus1");
			float odotus2Rate = FeeTable.getInitialFee("odotus2");

			crossoverSpeed = feeType <= 4 ?
					odotus1Rate / FeeTable.getFee("taksa" + feeType) :
					odotus2Rate / FeeTable.getFee("taksa" + feeType);

			secondPrice =  (feeType <= 4 ?
					FeeTable.getInitialFee("odotus1") :
					FeeTable.getInitialFee("odotus2")
			) / 3600;

		} else if (feetableTag != 1) {
			if(MeterType == 6) {
				if(isDayTime) {
					crossoverSpeed = FeeTable.getInitialFee("odotus") / FeeTable.getFee("taksa" + feeType);
				}
				else {
					// At night, meter type 6 stores the matching night fee type 5 to 8, with any
					// value other than 1 to 3 becoming 8. The crossover reads the "_night" price
					// of the fee type originally passed in.
					if(feeType == 1)
						feeType = 5;
					else if(feeType == 2)
						feeType = 6;
					else if(feeType == 3)
						feeType = 7;
					else
						feeType = 8;

					Log.wtf("Fee", "feetype"+ feeType);
					crossoverSpeed = FeeTable.getInitialFee("odotus") / FeeTable.getFee("taksa" + i + "_night");
				}
			}

			else {
					crossoverSpeed = FeeTable.getInitialFee("odotus") / FeeTable.getFee("taksa" + feeType);
			}
		}

		// The initial fee can change only before about one unit of distance has been billed; after
		// that the start price is fixed.
		if(getTripDistance() < 1F) {
			ResolveInitialFee(i);
		}
	}

	private void ResolveInitialFee(int feeType) {
		int n = 1;
		int initialFeeType = 0;
		// A missing key leaves the type at 0, meaning no multiplier. A getInt failure is printed
		// and the type stays 0.
		if(AppGlobals.Conf.has("initialFeeType")){
			try {
				initialFeeType = AppGlobals.Conf.getInt("initialFeeType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Under feetableTag 1 with both new start fees positive, these fees are used as they are,
		// with no multiplier and no vip doubling.
		if(feetableTag == 1 && FeeTable.getInitialFee("perus1_uusi") > 0 && FeeTable.getInitialFee("perus2_uusi") > 0) {
			if(isDayTime)
				initialPrice = FeeTable.getInitialFee("perus1_uusi");
			else
				initialPrice = FeeTable.getInitialFee("perus2_uusi");
		}
		else {
			if (initialFeeType != 0) {
				// For example, type 1 with fee type 5 gives 4 / 4 + 1 = 2, type 2 with fee type 3
				// gives 2, and type 3 with fee type 4 gives 1 / 2 + 1 = 1.
				if (initialFeeType == 1)
					n = Math.max(feeType - 1, 0) / 4 + 1;
				else if (initialFeeType == 2)
					n = Math.max(feeType - 1, 0) / 2 + 1;
				else if (initialFeeType == 3)
					n = Math.max(feeType - 3, 0) / 2 + 1;
			}
			if (vip)
				n *= 2;

			if (MeterType != 7) {
				if (isDayTime)
					initialPrice = FeeTable.getInitialFee("perus1") * n;
				else
					initialPrice = FeeTable.getInitialFee("perus2") * n;
			} else {
				// Meter type 7 uses "perus3" and "perus4" for fee types above 4.
				if (isDayTime)
					initialPrice = FeeTable.getInitialFee(feeType <= 4 ? "perus1" : "perus3") * n;
				else
					initialPrice = FeeTable.getInitialFee(feeType <= 4 ? "perus2" : "perus4") * n;
			}
		}
	}


	public FeeClass[] getFeeClasses() {
		// The array holds the same FeeClass objects as the list, so changes to its elements reach
		// the counter.
		return feeClasses.toArray( new FeeClass[feeClasses.size()]);
	}

	public Date getDepartTime () {
		return departTime;
	}
	public void setDepartTime (Date d) {
		departTime = d;
	}
	public Date getEndTime () {
		return endTime;
	}
	public void setEndTime (Date d) {
		endTime = d;
	}

	public float getCrossoverSpeed() {
		return crossoverSpeed;
	}

	public boolean getIncreasedTaxPercent() {
		return increasedTaxPercent;
	}

	public boolean isZeroTaxPercentRide() {
		return isZeroTaxPercent;
	}

	public boolean isContractPrice() {
		return isContractPrice;
	}

	public void setIsContractPrice(boolean b) {
		// Switching changes which bucket update fills and makes every total use contractAmount
		// instead of the metered parts.
		isContractPrice = b;
	}

	public String toStringDbg() {
		// Returns an HTML fragment. It calls the total getters, which run ConvertTaxpercent and
		// can switch the tax mode as a side effect.
		StringBuilder sb = new StringBuilder (2048);
		sb.append ("TOTAL:          <strong>").append (this.getTotalSum ()).append ("</strong> (").append (this.getTotalSumNoRounding ()).append (")");
		sb.append ("<br/>REMAINING: ").append (this.getAmountRemaining ());
		sb.append ("<br/>PAID:      ").append (getAmountPaid ());
		sb.append ("<br/>ContractAmount: ").append (this.contractAmount);
		sb.append ("<br/>crossoverSpeed: ").append (this.crossoverSpeed).append ("    feeType: ").append (this.feeType);
		sb.append ("<br/>departTime: ").append (this.departTime).append ("    endTime: ").append (this.endTime);
		sb.append ("<br/>discount: ").append (this.discount);
		sb.append ("<br/>latestPayment: ").append (this.latestPayment).append ("    sumOflatest: ").append (this.sumOflatestPayment);
		sb.append ("<br/>slowTime  : <b>").append (String.format(Locale.getDefault(), "%.1f", this.slowTime)).append ("</b>\twaitTime: <b>")
				.append (String.format(Locale.getDefault(), "%.1f", this.waitTime)).append ("</b>\tnoGpsTime: ").append (String.format(Locale.getDefault(), "%.1f", this.noGpsTime));
		sb.append ("<br/>hourTaxTime  : <b>").append (String.format(Locale.getDefault(), "%.1f", this.hourTaxTime)).append ("</b>");
		sb.append ("<br/>distStart : ").append (this.distStart).append ("    distLatest: ").append (this.distLatest);
		sb.append ("<br/>initialFee : ").append (this.initialPrice).append("  hourFee: ").append(this.secondPrice * 3600);
		sb.append ("<br/>PricePerMinute : ").append (this.price_in_seconds*60).append ("  Time in seconds: ").append (this.totalTripTime.TotalSeconds()).append (" total : ").append (this.price_in_seconds * this.totalTripTime.TotalSeconds());
		sb.append ("<br/>TravelId : ").append(travelId.FullId).append(" OrderId : ").append(getActiveOrder());
		for(int i=0; i<feeClasses.size(); i++)
			sb.append ("<br/>[FC ").append (i).append ("]: ").append (feeClasses.get(i).count).append (" ").append (feeClasses.get(i).price);
		for (int i=0; i<extras.size(); i++)
			sb.append ("<br/>[extra ").append (i).append ("]: ").append (extras.get(i).count).append (" x ").append (extras.get(i).unitPrice);

		return sb.toString ();
	}

	public float getLatestCash() {
		return cash;
	}

	public PayMethod getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}

	public ID getTravelId() {
		return travelId;
	}

	/**
	 * Changing the tag later does not reprice fee classes. It only changes the branches taken by
	 * update, updateNoFix, setFeeType and the initial-fee lookup.
	 */
	public void setFeetableTag(int tag) { feetableTag = tag; }

	public TimeSpan getTotalTripTime() {
		return totalTripTime;
	}

	public String toStringFull()
	{
		// The inner classes do not override toString, so feeClasses and extras print as default
		// object strings.
		return "FeeCounter{" +
				"\npayMethod=" + this.payMethod +
				"\n, waitTime=" + this.waitTime +
				"\n, slowTime=" + this.slowTime +
				"\n, noGpsTime=" + this.noGpsTime +
				"\n, totalTripTime=" + this.totalTripTime +
				"\n, " + "secondPrice=" + this.secondPrice +
				"\n, FEE_INC=" + this.FEE_INC +
				"\n, " + "paused=" + this.paused +
				"\n, " + "isWaiting=" + this.isWaiting +
				"\n, " + "isTimeBased=" + this.isTimeBased +
				"\n, " + "increasedTaxPercent=" + this.increasedTaxPercent +
				"\n, " + "isZeroTaxPercent=" + this.isZeroTaxPercent +
				"\n, " + "isContractPrice=" + this.isContractPrice +
				"\n, useDMode=" + this.useDMode +
				"\n, " + "numFees=" + this.numFees +
				"\n, " + "numExtras=" + this.numExtras +
				"\n, " + "feeClasses=" + this.feeClasses +
				"\n, " + "travelId=" + this.travelId +
				"\n, " + "initialPrice=" + this.initialPrice +
				"\n, " + "sumOflatestPayment=" + this.sumOflatestPayment +
				"\n, " + "sumOflatestPaymentWithoutDiscount=" + this.sumOflatestPaymentWithoutDiscount +
				"\n, " + "latestPayment=" + this.latestPayment +
				"\n, " + "cash=" + this.cash +
				"\n, " + "taxPercent=" + this.taxPercent +
				"\n, " + "discount=" + this.discount +
				"\n, " + "amountToPay=" + this.amountToPay +
				"\n, " + "amountToReturn=" + this.amountToReturn +
				"\n, " + "numberOfShares=" + this.numberOfShares +
				"\n, " + "contractAmount=" + this.contractAmount +
				"\n, " + "brief='" + this.brief + '\'' +
				"\n, " + "paidAmounts=" + this.paidAmounts +
				"\n, " + "sharedAmounts=" + this.sharedAmounts +
				"\n, " + "extras=" + this.extras +
				"\n, " + "distStart=" + this.distStart +
				"\n, " + "distLatest=" + this.distLatest +
				"\n, " + "distContractTotal=" + this.distContractTotal +
				"\n, " + "crossoverSpeed=" + this.crossoverSpeed +
				"\n, " + "feeType=" + this.feeType +
				"\n, " + "departTime=" + this.departTime +
				"\n, " + "endTime=" + this.endTime +
				"\n, startLat=" + this.startLat +
				"\n, startLon=" + this.startLon +
				"\n, endAddr='" + this.endAddr + '\'' +
				"\n, endLat=" + this.endLat +
				"\n, endLon=" + this.endLon +
				"\n, lastEventTime=" + this.lastEventTime +
				"\n, isDayTime=" + this.isDayTime +
				"\n, distanceBackupTimer=" + this.distanceBackupTimer +
				"\n, distanceBackupTimerActive=" + this.distanceBackupTimerActive +
				"\n, orderID='" + this.orderID + '\'' +
				"\n, tunnelModeEnabled=" + this.tunnelModeEnabled +
				"\n, tunnelStartTimestamp=" + this.tunnelStartTimestamp +
				"\n, tunnelStartLat=" + this.tunnelStartLat +
				"\n, tunnelStartLon=" + this.tunnelStartLon +
				"\n, mobilePaymentUsed=" + this.mobilePaymentUsed +
				"\n, vip=" + this.vip +
				"\n}";
	}
}
