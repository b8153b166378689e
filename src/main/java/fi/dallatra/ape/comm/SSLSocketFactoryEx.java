package fi.dallatra.ape.comm;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * TLS over an already connected socket, with the trust of the given SSLContext (the server's CA).
 */
public class SSLSocketFactoryEx {
    private final SSLContext sslContext;

    public SSLSocketFactoryEx(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }
}
