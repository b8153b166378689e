package fi.dallatra.ape.tds;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stations (POIs) and areas of locations.xml, which the server sends as LOCATIONS:
 * <pre>
 * &lt;locations version="2024-05-01 12:00:00"&gt;
 *   &lt;poi id="12" name="Rautatieasema" lat="60.1710" lon="24.9414" radius="150"/&gt;
 *   &lt;area id="3" name="Keskusta"&gt;&lt;point lat="60.15" lon="24.90"/&gt;...&lt;/area&gt;
 * &lt;/locations&gt;
 * </pre>
 * radius is in metres; an area is the polygon of its points. The version is sent back with
 * GETLOCATIONS_NODTD so the server sends only a newer file.
 */
public class LocationsContainer {

    private volatile ArrayList<Poi> pois = new ArrayList<>();
    private volatile ArrayList<Area> areas = new ArrayList<>();
    private String version = "0";
    private boolean locationsReady = false;

    /**
     * Replaces the locations with the file's. A file that does not parse leaves the old ones.
     */
    public void loadLocationsXml(InputStream in) throws Exception {
        ArrayList<Poi> newPois = new ArrayList<>();
        ArrayList<Area> newAreas = new ArrayList<>();
        String newVersion = "0";
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(in, "UTF-8");
        Area area = null;
        for (int e = xpp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xpp.next()) {
            if (e != XmlPullParser.START_TAG) continue;
            switch (xpp.getName()) {
                case "locations":
                    newVersion = xpp.getAttributeValue(null, "version");
                    break;
                case "poi":
                    Poi poi = new Poi();
                    poi.id = Integer.parseInt(xpp.getAttributeValue(null, "id"));
                    poi.name = xpp.getAttributeValue(null, "name");
                    poi.position = coordinate(xpp);
                    poi.radius = Integer.parseInt(xpp.getAttributeValue(null, "radius"));
                    newPois.add(poi);
                    break;
                case "area":
                    area = new Area();
                    area.id = Integer.parseInt(xpp.getAttributeValue(null, "id"));
                    area.name = xpp.getAttributeValue(null, "name");
                    newAreas.add(area);
                    break;
                case "point":
                    area.polygon.add(coordinate(xpp));
                    break;
            }
        }
        pois = newPois;
        areas = newAreas;
        version = newVersion;
        locationsReady = true;
    }

    private static Coordinate coordinate(XmlPullParser xpp) {
        return new Coordinate(Float.parseFloat(xpp.getAttributeValue(null, "lat")),
                Float.parseFloat(xpp.getAttributeValue(null, "lon")));
    }

    /**
     * The nearest station whose radius the position is within, with its range in resultRange; null
     * if none.
     */
    public Poi runPoiTest(Coordinate c) {
        Poi nearest = null;
        for (Poi poi : pois) {
            double range = poi.rangeTo(c);
            if (range * 1000 <= poi.radius && (nearest == null || range < nearest.resultRange)) {
                poi.resultRange = range;
                nearest = poi;
            }
        }
        return nearest;
    }

    /**
     * The first area whose polygon holds the position; null if none.
     */
    public Area runAreaTest(Coordinate c) {
        for (Area area : areas) {
            if (area.contains(c)) return area;
        }
        return null;
    }

    public int getNumPOIs() {
        return pois.size();
    }

    public int getNumAreas() {
        return areas.size();
    }

    public String getVersionString() {
        return version;
    }

    public boolean isLocationsReady() {
        return locationsReady;
    }
}
