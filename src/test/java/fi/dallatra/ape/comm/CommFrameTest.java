package fi.dallatra.ape.comm;

import android.content.Context;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.ApeCommCertificates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** TMCP frames as ApeComm writes, queues, reads back and dispatches them. */
@RunWith(RobolectricTestRunner.class)
public class CommFrameTest {
    private Context ctx;
    private ApeComm comm;

    @Before
    public void setUp() throws Exception {
        ctx = ApplicationProvider.getApplicationContext();
        comm = new ApeComm("127.0.0.1", 6662, new ApeCommCertificates(ctx), 1, ctx, "apecomm0");
    }

    @Test
    public void emailFrameSurvivesQueueFileAndSplitsIntoItsFields() throws Exception {
        // As Receipt queues a receipt e-mail: free text goes Base64 so its line breaks keep the
        // field count.
        ApeCommMsg msg = new ApeCommMsg("SEND_EMAIL").addParam("a@b.example");
        msg.addParamBase64("Kuitti 12/5\nSumma 10,00 €");
        msg.addParamBase64("Kuitti");
        comm.queueSaveFile("email", msg);

        File[] queued = comm.QueuePath().listFiles();
        assertEquals(1, queued.length);
        // The send queue thread rebuilds the frame from the file text alone.
        ApeCommMsg resent = new ApeCommMsg(new String(Files.readAllBytes(queued[0].toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(msg.getTmcpBytes(), resent.getTmcpBytes());

        StringBuilder rx = new StringBuilder(new String(resent.getTmcpBytes(), StandardCharsets.UTF_8) + "PI");
        String[] fields = ApeComm.nextTMCPToken(rx).split("\n");
        assertEquals(4, fields.length);
        assertEquals("SEND_EMAIL", fields[0]);
        assertEquals("Kuitti 12/5\nSumma 10,00 €", new String(Base64.decode(fields[2], Base64.NO_WRAP), StandardCharsets.UTF_8));
        // A partial frame waits for the rest.
        assertNull(ApeComm.nextTMCPToken(rx));
        rx.append("NG<EOF>");
        assertEquals("PING", ApeComm.nextTMCPToken(rx));
    }

    @Test
    public void receiptReplyReachesHandlerOnlyWithItsFields() throws Exception {
        final Object[] got = new Object[2];
        comm.setGetReceiptHandler(new IApeCommHandler() {
            @Override
            public void handleGetReceipt(String travelId, float price) {
                got[0] = travelId;
                got[1] = price;
            }
        });
        comm.processMessage("RECEIPT\n12.50\n12/7");
        assertEquals("12/7", got[0]);
        assertEquals(12.5f, (Float) got[1], 0f);

        comm.processMessage("RECEIPT\nNOTFOUND");
        assertEquals("NOTFOUND", got[0]);
        assertEquals(0f, (Float) got[1], 0f);

        // A reply short of fields is refused, which makes ApeComm reconnect.
        try {
            comm.processMessage("RECEIPT");
            fail("short RECEIPT accepted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void shortAuthReplyIsRefusedBeforeTheCarIdIsTaken() {
        try {
            comm.processMessage("AREP\n2024-05-01 08:00:00\n-\n42\n12/100");
            fail("short AREP accepted");
        } catch (Exception expected) {
        }
        assertEquals(0, comm.getSessionInfo().CarId);
    }
}
