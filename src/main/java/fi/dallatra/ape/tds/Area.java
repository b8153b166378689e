package fi.dallatra.ape.tds;

import java.util.ArrayList;

/**
 * A dispatch area from locations.xml: a polygon of corner points.
 */
public class Area {

    public int id;
    public String name;
    public ArrayList<Coordinate> polygon = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Ray casting: a ray east from c crosses the edges an odd number of times when c is inside.
     */
    public boolean contains(Coordinate c) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            Coordinate a = polygon.get(i), b = polygon.get(j);
            if ((a.lat > c.lat) != (b.lat > c.lat)
                    && c.lon < (b.lon - a.lon) * (c.lat - a.lat) / (b.lat - a.lat) + a.lon) {
                inside = !inside;
            }
        }
        return inside;
    }
}
