package fi.dallatra.ape.tds;

/**
 * A taxi station from locations.xml: a point with a radius. The car is at the station while it is
 * within the radius.
 */
public class Poi {

    public int id;
    public String name;
    public Coordinate position;
    /** Radius in metres. */
    public int radius;
    /** Range in km to the position of the last runPoiTest that returned this station. */
    public double resultRange;

    /**
     * Great-circle (haversine) distance in kilometres.
     */
    public double rangeTo(Coordinate c) {
        double dLat = Math.toRadians(c.lat - position.lat);
        double dLon = Math.toRadians(c.lon - position.lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(position.lat))
                * Math.cos(Math.toRadians(c.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}
