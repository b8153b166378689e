package fi.dallatra.ape.tds;

/**
 * A WGS84 position in degrees.
 */
public class Coordinate {

    public float lat;
    public float lon;

    public Coordinate(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
