package fi.dallatra.ape.tds;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stop of a route list (vehicle_reservations_routepoints row), filled by Reservation.loadCursor
 * and worked in CustomerListActivity. Times are "yyyy-MM-dd HH:mm:ss", coordinates decimal degrees
 * as text.
 */
public class RoutePoint implements Serializable {

    public String id;
    public String exportId;
    public int routePointType;
    public String pointState;
    public String time;
    public String customerId;
    public String customerName;
    public String street;
    public String city;
    public String info;
    public String superInfo;
    public String phone;
    public String phone2;
    public String lat;
    public String lon;
    public String errorMessage;

    // actual times, place and note of the visit
    public String actualTime;
    public String actualStartTime;
    public String actualStopTime;
    public String actualLat;
    public String actualLon;
    public String actualBrief;

    // destination of a pickup
    public String destinationExportId;
    public String destination;
    public String destinationPhone;
    public String destinationTime = "";
    /** Index of the destination point in the route, -1 until found. */
    public int destinationPosition = -1;

    /** Indexes of the points picked up at the same place and time, this one first. */
    public ArrayList<Integer> samePointIds;
    public int pointCount;

    // state while driving
    public boolean changed;
    public String changeInfo;
    /** Metres to the car. */
    public float distanceTo;
    public boolean inPOI;
    public float startKms;
    public float totalKms;
}
