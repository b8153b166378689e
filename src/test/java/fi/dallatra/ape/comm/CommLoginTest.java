package fi.dallatra.ape.comm;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import fi.dallatra.ape.ApeCommCertificates;
import fi.dallatra.ape.TravelPaymentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Car registration and driver login over TLS to a one-connection server in the test, trusted
 * through res/raw/rootca; the login's AREP ids seed the travel and receipt ids.
 */
@RunWith(RobolectricTestRunner.class)
public class CommLoginTest {
    private Context ctx;
    private SSLServerSocket server;
    private ApeComm comm;
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        ctx = ApplicationProvider.getApplicationContext();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            ks.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) sc.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        comm = new ApeComm("127.0.0.1", server.getLocalPort(), new ApeCommCertificates(ctx), 99, ctx, "apecomm0");
    }

    @After
    public void tearDown() throws Exception {
        comm.stop(0);
        server.close();
    }

    // Answers the first frame of one connection with the given reply.
    private void answerOnce(final String reply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = server.accept();
                    StringBuilder rx = new StringBuilder();
                    byte[] buf = new byte[4096];
                    String frame;
                    while ((frame = ApeComm.nextTMCPToken(rx)) == null) {
                        int n = s.getInputStream().read(buf);
                        if (n < 0) return;
                        rx.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    }
                    received.add(frame);
                    s.getOutputStream().write((reply + "<EOF>").getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                } catch (Exception e) {
                    received.add("server: " + e);
                }
            }
        }).start();
    }

    @Test
    public void carRegistrationSendsCarAndKeyAndGetsTheReplyFields() throws Exception {
        answerOnce("ACARREP\n1\n1234\n7\nABC-1\n3");
        final BlockingQueue<String[]> replies = new ArrayBlockingQueue<>(1);
        comm.sendACAR("ABC-1", "avain", new IApeCommHandler() {
            @Override
            public void handleTmcp(String msgId, String[] allParams) {
                replies.add(allParams == null ? new String[]{"no reply"} : allParams);
            }
        });
        assertEquals("ACAR\nABC-1\navain", received.poll(20, TimeUnit.SECONDS));
        assertArrayEquals(new String[]{"ACARREP", "1", "1234", "7", "ABC-1", "3"}, replies.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void loginSendsAuthAndAREPSeedsTheIds() throws Exception {
        answerOnce("AREP\n2024-05-01 08:00:00\n-\n42\n7/100\n7/50\n3\n7");
        final BlockingQueue<String> events = new ArrayBlockingQueue<>(2);
        comm.setConnHandler(new IConnectionHandler() {
            @Override
            public void connectionEvent(boolean success, String info) {
                events.add(success ? "ok" : info);
            }
        });
        comm.start("42", "ABC-1", "1234", 1500, "9876");
        assertEquals("AUTH\n42\nABC-1\n1234\n1500\n99\n9876", received.poll(20, TimeUnit.SECONDS));
        assertEquals("ok", events.poll(20, TimeUnit.SECONDS));

        // As LoginActivity builds it, with two travel files still queued from before.
        ApeComm.SessionInfo si = comm.getSessionInfo();
        TravelPaymentManager tpm = new TravelPaymentManager(ctx, si.CarId, si.TravelBaseID + 2, si.ReceiptBaseID, si.YID);
        assertEquals("7/103", tpm.peekNextTravelId());
        assertEquals("7/103", tpm.nextTravelId().FullId);
        assertEquals("7/104", tpm.nextTravelId().FullId);
        assertEquals("7/51", tpm.nextPaymentId().FullId);
        assertEquals("7/52", tpm.peekNextPaymentId());
    }
}
