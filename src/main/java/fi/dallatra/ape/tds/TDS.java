/*
 * Tracks the car's GPS position against the loaded POIs and areas, and keeps the server informed
 * of whether it accepts orders and from where. start loads locations from a local XML file,
 * registers order and status handlers on the comm object, and then launches a background thread
 * that tests the position every 5 seconds. When a POI is entered, the event handler is asked
 * first, and setEnterStation records the answer. acceptingOrders, currentPoi, currentArea,
 * currentAreaSlot and lastStateChangeDate are shared by the locator thread, the comm handler
 * callbacks and outside callers. Every server update stamps lastStateChangeDate, which
 * setAcceptingOrders uses to drop changes that come within 3 seconds.
 */
package fi.dallatra.ape.tds;

import android.content.Context;
import android.util.Log;

import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * TDS handler
 *
 */
public class TDS {
 
	/**
	 * File name in the app's private storage, opened by loadLocations through
	 * Context.openFileInput.
	 */
	static final String LOCATIONS_XML_FILE = "locations.xml";

	private static final String TAG = "TDS";


	/**
	 * Customer status codes, kept as strings.
	 */
	public final static String CUSTOMER_TOIMITETTU = "1";
	public final static String CUSTOMER_POIKKEAMA = "2";
	public final static String CUSTOMER_TOIMITTAMATTA = "0";
	public final static String CUSTOMER_PERUTTU = "-1";
	public final static String CUSTOMER_VIRHE = "-2";
	public final static String CUSTOMER_NOUDETTU = "3";

	// Order statuses:
	public final static String ORDER_STATUS_WAITING = "2";
	public final static String ORDER_STATUS_TRIPSTARTED = "5"; 
	public final static String ORDER_STATUS_FINISHED = "6";
	public final static String ORDER_STATUS_CANCELED = "9";
	public final static String ORDER_STATUS_AT_CUSTOMER = "8";
	public final static String ORDER_STATUS_DEPARTING_TO_CUSTOMER = "7";
	public final static String ORDER_STATUS_NO_SHOW = "11";
	public final static String ORDER_STATUS_MOBILE_PAYMENT = "10";

	/**
	 * These share the values "7" and "8" with ORDER_STATUS_DEPARTING_TO_CUSTOMER and
	 * ORDER_STATUS_AT_CUSTOMER, so a comparison by value cannot tell them apart.
	 */
	final public static String ORDER_STATUS_LIMO_STARTED = "7";
	final public static String ORDER_STATUS_LIMO_AT_CUSTOMER = "8";

	// Reservation statuses:
	public final static String RESERVATION_STATUS_WAITING = "0";
	public final static String RESERVATION_STATUS_TRIPSTARTED = "1";
	public final static String RESERVATION_STATUS_FINISHED = "2";
	public final static String RESERVATION_STATUS_NO_SHOW = "11";


	// Car states:
	public final static int CAR_KEEP_CURRENT = -1;
	public final static int CAR_AVAILABLE = 0;
	public final static int CAR_OCCUPIED = 1;
	public final static int CAR_ON_BREAK = 2;
	public final static int CAR_IN_STATION = 3;
	public final static int CAR_ON_WAY_TO_CUSTOMER = 7;
	
	/**
	 * Location kind codes, one for areas and one for POIs.
	 */
	public final static int LOCATION_AREA = 0;

	public final static int LOCATION_POI = 1;
	private ApeComm comm;
	private int carState = CAR_AVAILABLE;
	private Date lastStateChangeDate = null;
	private Context context;
	private Thread locatorThread = null;
	/**
	 * Volatile because the locator thread reads it while stop writes it from another thread.
	 */
	private volatile boolean running = false;
	/**
	 * Set once the event handler has been asked about a POI, so it is asked only once until
	 * setEnterStation answers or the car leaves.
	 */
	private boolean enteringStation = false;
	private LocationsContainer locationsManager;
	private Area currentArea = null;
	private Poi currentPoi = null;
	/**
	 * Text of the aqslot element from the last my-status message; cleared on every area update so
	 * a stale slot is not shown.
	 */
	private String currentAreaSlot = null;
	private boolean acceptingOrders = false;
	private XmlPullParserFactory xppfactory = null;
	/**
	 * One parser is reused for every status message; if creation fails it stays null and
	 * handleMyStatus only logs the error.
	 */
	private XmlPullParser xpp;
	private boolean accepting02TaksiOrders = false;

	/**
	 * TDS event handler for calling classes.
	 */
	private ITdsHandler tdsEventHandler = null;

	private Logger log = LogManager.getLogger(TAG);


	/**
	 * Setup TDS
	 * 
	 * @param context    Used for reading the locations file
	 */
	public TDS(Context context, ApeComm comm) {
		this.comm = comm;
		this.context = context;
		locationsManager = new LocationsContainer();

		try {

			// Status messages are parsed without namespaces or validation.
			xppfactory = XmlPullParserFactory.newInstance();
			xppfactory.setNamespaceAware(false);
			xppfactory.setValidating(false);

			xpp = xppfactory.newPullParser();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public void setTdsEventHandler(ITdsHandler tdsEventHandler) {
		this.tdsEventHandler = tdsEventHandler;
	}

	/***
	 * Start TDS
	 */
	public void start() {
		// running must be true before the thread starts, or its loop exits at once; locations are
		// loaded first so the first tests have data.
		running = true;
		loadLocations();
		tdsOrderHandler();
		myStatusHandler();

		log.debug("TDS initialized.");
		runLocatorThread();

	} /* start */
	
	/**
	 * Initiate locations fetching from APE server.
	 */
	public void fetchLocations() {
		// The handler is registered before the request is sent, and on each update it re-reads the
		// locations file.
		comm.setLocationsUpdateHandler(new IApeCommHandler() {
			@Override
			public void handleLocationsUpdate(String msg) {
				log.debug("Locations update received: " + msg);
				loadLocations();
			}
		});
		try {
			// Sends the version string of the currently loaded locations.
			comm.getLocationsXml(getLocationsVersion());
		} catch (Exception e) {
			log.error("getLocationsXml", e);
		}
	}
	
	public void loadLocations() {
		
		InputStream fin = null;
		try {
			log.info("** TDS loading locations db: " + TDS.LOCATIONS_XML_FILE);
			
			// If this throws, fin stays null; the close in finally then fails and its empty catch
			// swallows that.
			fin = context.openFileInput(TDS.LOCATIONS_XML_FILE);
			locationsManager.loadLocationsXml(fin);
			
			log.info("Total POIs loaded: " + locationsManager.getNumPOIs());
			log.info("Total areas loaded: " + locationsManager.getNumAreas());
						
		} catch (Exception e) {
			log.error("Loading locations", e);
		} finally {
			try {
				fin.close();
			} catch (Exception e2) {
			}
		}

	}

	/**
	 * Try getting 02 Taksi orders
	 * @param accept02Taksi True if you want to receive 02Taksi orders.
	 * @throws ApeCommException
	 */
	public void setAccepting02Taksi(boolean accept02Taksi) throws ApeCommException {
		// The server is told first, so the local flag changes only if the send did not throw.
		AppGlobals.Comm.get("apecomm0").sendAccept02Taksi(accept02Taksi);
		accepting02TaksiOrders = accept02Taksi;
	}

	public boolean isAccepting02TaksiOrders() {
		return accepting02TaksiOrders;
	}

	private void runLocatorThread() {
		locatorThread = new Thread(new Runnable() {
			public void run() {
				log.debug("LocatorThread started");
				// Round counter, used to request own status every fourth round.
				int c = 0;
				while (running) {
					try {
						// The first test happens 5 seconds after start; running is checked again
						// after the sleep so a stop during the sleep skips the round.
						Thread.sleep(5000);
						c++;
						if (running) {
							Coordinate position = new Coordinate(ApeLocationService.latitude, ApeLocationService.longitude);
							Poi poi = locationsManager.runPoiTest(position);
							// A POI only counts while orders are accepted; otherwise the branch
							// below treats the car as outside any station.
							if (poi != null && acceptingOrders) {
								// currentPoi is set only by setEnterStation, so the handler is
								// asked again until it answers, but enteringStation limits this to
								// one request.
								if (currentPoi == null || currentPoi.id != poi.id) {
									log.debug(String.format("Enter POI: %s at range %.3f", poi.name, poi.resultRange));
									if (!enteringStation) {
										enterStation(poi);
										enteringStation = true;
									}
								}
							} else {
								if (currentPoi != null) leaveStation();
								// The leave event fires whenever an enter request was pending,
								// even if currentPoi was never set.
								if (enteringStation && tdsEventHandler != null) {
									tdsEventHandler.tds_handleLeaveStation();
								}
								enteringStation = false;
							}

							Area area = locationsManager.runAreaTest(position);
							// A null area result leaves currentArea unchanged; only a different
							// area id triggers enterArea.
							if (area != null && (currentArea == null || currentArea.getId() != area.getId())) {
								enterArea(area);
							}
							// request own status every fourth round
							if( c % 4 == 0 ){
								// At 5 seconds per round this is about every 20 seconds.
								AppGlobals.Comm.get("apecomm0").getMyStatus();
							}
						}
					} catch (ApeCommException e) {
						// Exceptions are logged and the loop carries on with the next round.
						Log.d("TDS", "runLocatorThread: " + e.getMessage());
					} catch (Exception e) {
						log.error("runLocatorThread: ", e);
					}
				}
				Log.d("TDS", "LocatorThread ends.");
			}
		});
		locatorThread.start();

	}

	protected void enterStation(Poi poi) {
		// Only asks the handler; currentPoi is recorded later by setEnterStation.
		Log.d("TDS", "enterStation? " + poi);
		if (tdsEventHandler != null) {
			tdsEventHandler.tds_handleEnterStation(poi);
		}
	}

	protected void leaveStation() {
		log.debug("Leave POI: " + currentPoi);
		currentPoi = null;
		enteringStation = false;
		// Occupied and on-the-way states are kept; otherwise the state becomes available or on
		// break, depending on acceptingOrders.
		if (getCarState() != TDS.CAR_OCCUPIED && getCarState() != TDS.CAR_ON_WAY_TO_CUSTOMER) {
			setCarState(isAcceptingOrders() ? TDS.CAR_AVAILABLE : TDS.CAR_ON_BREAK);
		}

		try {
			// A waypoint and position go to every registered comm, and the first failure skips the
			// remaining ones.
			for ( ApeComm comm : AppGlobals.Comm.values() ) {
				comm.sendWaypoint(ApeLocationService.latitude, ApeLocationService.longitude,
						AppGlobals.TDS != null ? AppGlobals.TDS.getCarState() : CAR_AVAILABLE, ApeLocationService.currentSpeed, ApeLocationService.bearing);

				comm.sendRtIPOSG(ApeLocationService.latitude, ApeLocationService.longitude, ApeLocationService.currentSpeed, ApeLocationService.bearing);
			}

			Log.d("waypoint", "waypoint sent. speed: " + ApeLocationService.currentSpeed + 
					", state: " + AppGlobals.TDS.getCarState());

		} catch (Exception e) {
			// failures while sending the waypoint are ignored
		}
		try {
			// Runs even if the waypoints failed; with currentPoi cleared it reports the area, or
			// 0,0 when not accepting.
			sendAreaUpdateToServer();
		} catch (Exception e) {
			log.warn("leaveStation: " + e.getMessage());
		}

	}

	protected void enterArea(Area a) throws ApeCommException {

		// The area is remembered even when not accepting, so it is ready once accepting is turned
		// on; the server is told only while accepting.
		currentArea = a;
		if (acceptingOrders) {
			log.debug("Enter Area: " + currentArea.getId() + " " + currentArea.getName());
			sendAreaUpdateToServer();
		}

	}

	/**
	 * Handle tdsOrder from comm.
	 */
	private void tdsOrderHandler() {
		comm.setTdsOrderHandler(new IApeCommHandler() {

			@Override
			public void handleTdsOrder(String msg) {
				log.debug(msg);
				// The 3-second window is cleared first, so this request always goes through setAcceptingOrders.
				lastStateChangeDate = null;
				// Accepting is turned off before the handler hears of the order.
				setAcceptingOrders(false);
				if (tdsEventHandler != null) {
					tdsEventHandler.tds_handleOrderAccept(msg);
				}
			}
		});
	}

	/**
	 * Handle my status messages from comm.
	 */
	private  void myStatusHandler() {
		comm.setMyStatusHandler(new IApeCommHandler() {
			@Override
			public void handleMyStatus(String msg) {
				try {
					StringReader sr = new StringReader(msg);
					xpp.setInput(sr);

					int eventType = xpp.getEventType();
					// Walks every parser event; only START_TAG events for the three known element
					// names are acted on.
					while (eventType != XmlPullParser.END_DOCUMENT) {

						if (eventType == XmlPullParser.START_TAG &&
								xpp.getName().equals("aqslot")) {

							// nextText reads the element text and moves the parser to its end tag.
							currentAreaSlot = xpp.nextText();
							Log.d(TAG,"aq slot: " + currentAreaSlot);

						} else  if (eventType == XmlPullParser.START_TAG &&
								xpp.getName().equals("locationName")) {

							String locName = xpp.nextText();
							Log.d(TAG,"locname: " + locName);

						} 
						else if (eventType == XmlPullParser.START_TAG && 
								xpp.getName().equals("accepting")){
							try {
								String strAccepting = xpp.nextText();
								// Values other than "0" and "1" change nothing, but the views are
								// still refreshed.
								if (strAccepting.equals("0")){
									setAcceptingOrders(false);
								}
								else if (strAccepting.equals("1")){
									setAcceptingOrders(true);
								}
								if (tdsEventHandler != null) {
									tdsEventHandler.tds_updateViews();
								}
							} catch (Exception e) {						
								Logger log = Logger.getLogger("mystatusHandler");
								log.error("Error while reading tds state from server . Exception is: ", e);
							}
						}
						eventType = xpp.next();
					}
					// Detaches the reader so the shared parser can take the next message.
					xpp.setInput(null);
					sr.close();
				} catch (Exception e) {
					Log.e(TAG, "myStatusHandler error", e);
				}
			}
		});
	}

	/**
	 * Stop TDS.
	 * 
	 */
	public void stop() {
		// Clearing the handlers stops further comm callbacks; the locator thread ends after its
		// current sleep, once it sees running is false.
		comm.setTdsOrderHandler(null);
		comm.setMyStatusHandler(null);
		comm.setLocationsUpdateHandler(null);
		running = false;
		tdsEventHandler = null;
		log.debug("TDS stopped.");
	}

	/**
	 * Is locations data ready for location check.
	 * @return
	 */
	public boolean isLocationsReady() {
		return locationsManager.isLocationsReady();
	}

	public String getCurrentLocationName () {
		String name;
		if (currentPoi != null) {
			// rangeTo is multiplied by 1000 and truncated, so 0.2345 becomes 234 and is shown as
			// "234 m".
			int dist = (int)(currentPoi.rangeTo(new Coordinate(ApeLocationService.latitude, ApeLocationService.longitude)) * 1000);
			name = String.format("%s (%d m)", currentPoi.name, dist);
		} else if (currentArea != null) {
			name = currentArea.name;
		} else {
			// Fallback text shown when neither a POI nor an area is known.
			name = "Ei alueella";
		}
		if (acceptingOrders && currentAreaSlot != null) {
			// For example, with slot "5" the result becomes "Name, 5.".
			name = String.format("%s, %s.", name, currentAreaSlot);
		}
		return name;
	}

	public boolean isAcceptingOrders() {
		return acceptingOrders;
	}

	public void setAcceptingOrders(boolean ao) {
		try {
			Date currentDate = new Date();

			// Example: last change at 10000 ms and a request at 12000 ms gives 2000 < 3000, so the
			// request is dropped and the views are refreshed to show the unchanged state.
			if(lastStateChangeDate != null 
					&& currentDate.getTime() - lastStateChangeDate.getTime() < 3000){//ignore if the last change was less than 3 secs ago
				if (tdsEventHandler != null) {
					tdsEventHandler.tds_updateViews();
				}
				log.debug("setAcceptingOrders: Ignoring request, last " +
						"state change was too recent. it has been only " + (currentDate.getTime() - lastStateChangeDate.getTime()) + " ms since last state change.");
				return;
			}

			// A request that changes nothing does not restart the 3-second window, because only
			// sendAreaUpdateToServer stamps it.
			if (acceptingOrders != ao) {
				acceptingOrders = ao;
				// The flag is set before sending so the message carries the new state; if the send
				// throws, the flag stays changed and the views are not refreshed.
				sendAreaUpdateToServer();
				log.debug("setAcceptingOrders: " + ao);
				log.debug("setAcceptingOrders: Sending new state to server, currentAreaSlot: " + currentAreaSlot + ", currentPoi: " + currentPoi);
				if (tdsEventHandler != null) {
					tdsEventHandler.tds_updateViews();
				}
			} else {
				log.debug("setAcceptingOrders: Ignoring request, state is already " + ao);
			}
		} catch (Exception e) {
			log.error("setAcceptingOrders", e);
		}
	}

	/**
	 * Format message and send it to server.
	 * @throws ApeCommException 
	 */
	public void sendAreaUpdateToServer() throws ApeCommException {
		// Each update clears the slot and restarts the 3-second window, even if the send that
		// follows throws.
		currentAreaSlot = null;      
		lastStateChangeDate = new Date();

		// A POI takes priority over an area; accepting with neither known sends nothing.
		if (acceptingOrders) {
			if (currentPoi != null) {
				AppGlobals.Comm.get("apecomm0").sendAcceptTds(currentPoi.id, 0);
			} else if (currentArea != null) {
				AppGlobals.Comm.get("apecomm0").sendAcceptTds(0 , currentArea.getId());
			}
		} else {
			AppGlobals.Comm.get("apecomm0").sendAcceptTds(0, 0);
		}
	}

	public String getLocationsVersion() {
		return locationsManager.getVersionString();
	}

	public void setEnterStation(Poi currentPoi) {
		// Clears the pending request; a null answer leaves no POI, and the update then reports the
		// area.
		enteringStation = false;
		log.debug("enterStation? answer: " + currentPoi);
		this.currentPoi = currentPoi;
		try {
			sendAreaUpdateToServer();
		} catch (Exception e) {
			log.error("setEnterStation: " + e.getMessage());
		}
	}

	/**
	 * Return the state of car; Available, In Station, on Mission, on Break
	 * @return
	 */
	public int getCarState() {
		return carState;
	}

	/**
	 * Set current car state.
	 * 
	 * @param carState Car Available, On Mission, On Break
	 */
	public void setCarState(int carState) {
		this.carState = carState;
	}


}
