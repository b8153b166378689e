/*
 * Adapts a route point to the map clustering library's item interface. The position is parsed from
 * the point's text coordinates on every call, and the other getters pass the point's fields to the
 * marker renderer.
 */
package fi.dallatra.ape;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import fi.dallatra.ape.tds.RoutePoint;

/**
 * A route point on the route map, with its 1-based order in the route.
 */
public class MapItem implements ClusterItem {

    private final int order;
    private final RoutePoint point;

    public MapItem(int order, RoutePoint point) {
        this.order = order;
        this.point = point;
    }

    @Override
    public LatLng getPosition() {
        // A blank or non-numeric lat or lon throws NumberFormatException here, on every call.
        return new LatLng(Double.parseDouble(point.lat), Double.parseDouble(point.lon));
    }

    /** Null: MapsActivity's renderer sets the marker's title and snippet itself. */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public int getOrder() {
        return order;
    }

    public String getTime() {
        return point.time;
    }

    public String getName() {
        return point.customerName;
    }

    public String getAddress() {
        // A null street or city appears as "null" in the joined text.
        return point.street + ", " + point.city;
    }

    public String getInfo() {
        return point.info;
    }

    public String getState() {
        return point.pointState;
    }

    public int getType() {
        return point.routePointType;
    }
}
