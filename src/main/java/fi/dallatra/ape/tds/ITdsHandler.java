package fi.dallatra.ape.tds;

/**
 * Callbacks from TDS to the screen that shows dispatch state (MainActivity). TDS calls them from its
 * locator thread and from comm handlers, so implementations move to the UI thread themselves.
 */
public interface ITdsHandler {

    /** An order offer arrived (the decoded order XML, or "FAIL" when the order went to someone else). */
    void tds_handleOrderAccept(String orderXml);

    /** The car came within a station's radius while accepting orders; the answer goes to TDS.setEnterStation. */
    void tds_handleEnterStation(Poi poi);

    /** The car left the station before the entry was answered. */
    void tds_handleLeaveStation();

    /** Acceptance or location state changed. */
    void tds_updateViews();
}
