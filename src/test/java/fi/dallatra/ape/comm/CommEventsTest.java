package fi.dallatra.ape.comm;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.Alv;
import fi.dallatra.ape.ID;
import fi.dallatra.ape.TravelPaymentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;

/** The travel and payment events queued to the server are XML carrying the callers' values. */
@RunWith(RobolectricTestRunner.class)
public class CommEventsTest {
    private final TravelPaymentManager tpm = new TravelPaymentManager(ApplicationProvider.getApplicationContext(), 7, 100, 50, "3");

    private static String tag(Document d, String name) {
        return d.getElementsByTagName(name).item(0).getTextContent();
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void travelAndReceiptEventsCarryIdsAndFreeText() throws Exception {
        ID travel = tpm.nextTravelId();
        Document t = parse(tpm.createTravelEvent(travel, new Date(0), new Date(600000), 5.25f, "42", "ABC-1",
                "normaali", "O-1", "", 60.17f, 24.94f));
        assertEquals("7/101", tag(t, "travel_id"));
        assertEquals("5.25", tag(t, "ajomatka"));
        assertEquals("O-1", tag(t, "order_id"));

        // Receipt text and brief are free text; a missing customer id is sent empty.
        Document p = parse(tpm.createPaymentEvent(tpm.nextPaymentId(), new Date(), 20f, 0.1f, 5f, 15f, 0f, "oma kateinen",
                "<A & B>", travel, "", 1.14f, 0, null, 60.17f, 24.94f, "Kuitti\nSumma 18,00 €"));
        assertEquals("7/51", tag(p, "kuitti_id"));
        assertEquals("7/101", tag(p, "travel_id"));
        assertEquals("oma kateinen", tag(p, "maksutapa"));
        assertEquals("<A & B>", tag(p, "selite"));
        assertEquals("", tag(p, "asiakas_id"));
        assertEquals("Kuitti\nSumma 18,00 €", tag(p, "kuitti_teksti"));
    }

    @Test
    public void refundIsAPaymentWithNegatedSumAgainstTheOriginalTravel() throws Exception {
        // As RefundActivity records a cash refund of receipt 7/45.
        Document r = parse(tpm.createPaymentEvent(new ID(7, 45, "H").FullId, new Date(), -12.5f, 0, 0, 0, 0, "kateinen",
                "asiakas maksoi kahdesti", "7/90", "", Alv.getAlv1(), 0, "", 0, 0, ""));
        assertEquals("7/45H", tag(r, "kuitti_id"));
        assertEquals("-12.50", tag(r, "summa"));
        assertEquals("7/90", tag(r, "travel_id"));
    }
}
