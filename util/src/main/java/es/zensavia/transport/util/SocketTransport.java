/*
 * Sends one text message over TCP and returns everything the server writes back until it ends the
 * stream. send chooses the path from the shared useTls flag: TLS builds an SSL context on each
 * call from an in-memory key store, otherwise sendPlain opens a plain socket. Both paths connect
 * and read under one timeout and pass the socket to exchange.
 */
package es.zensavia.transport.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketTransport {

    private static final Logger logger = LoggerFactory.getLogger(SocketTransport.class);

    /**
     * Read on every send call, so changing it affects all later calls from every thread.
     */
    public static boolean useTls = true;

    /**
     * Used for connect and for each blocking read; a read that waits longer throws
     * SocketTimeoutException, which leaves send as an IOException.
     */
    private static final int TIMEOUT_MILLISECONDS = 30 * 1000;

    /** Sends the given request to the given host and port.
     *
     * @param host server host
     * @param port server port
     * @param message message to be sent
     *
     * @return the response of the server as a string
     *
     * @throws IOException when an I/O error occurs and we can not recover
     */
    public static String send(String host, int port, String message) throws IOException {

        String response;

        if (useTls) {

            try {

                char[] keyStorePassword = e$a.q("").toCharArray();

                // The key store arrives as Base64 text decoded in memory; the same store and
                // password then supply both the client key and the trust source for the server
                // certificate.
                byte[] keyStoreBlob = Base64.decodeBase64(e$a.q(""));
                InputStream keyStoreBlobInputStream = new ByteArrayInputStream(keyStoreBlob);

                KeyStore keyStore = KeyStore.getInstance(e$a.q(""));
                keyStore.load(keyStoreBlobInputStream, keyStorePassword);

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(e$a.q(""));
                keyManagerFactory.init(keyStore, keyStorePassword);

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(e$a.q(""));
                trustManagerFactory.init(keyStore);

                SSLContext sslContext = SSLContext.getInstance(e$a.q(""));
                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                // Created unconnected so that connect can take the timeout; the socket is closed
                // when exchange closes its streams.
                SSLSocket socket = (SSLSocket) socketFactory.createSocket();

                InetSocketAddress remoteInetSocketAddress = new InetSocketAddress(host, port);
                socket.connect(remoteInetSocketAddress, TIMEOUT_MILLISECONDS);
                socket.setSoTimeout(TIMEOUT_MILLISECONDS);

                response = exchange(socket, message);
            }
            catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
                // Security setup failures are logged with host, port and message, then rethrown
                // wrapped, so callers only ever catch IOException; I/O errors from connecting or
                // exchanging pass through without this logging.
                logger.error(e$a.q(""), new Object[]{host, Integer.valueOf(port), message});
                logger.error(e$a.q(""), e);
                throw new IOException(e);
            }
        }
        else {
            response = sendPlain(host, port, message);
        }

        return response;
    }

    private static String exchange(Socket socket, String message) throws IOException {

        // Closing either socket stream closes the socket itself, so the socket cannot be reused
        // once this returns.
        try (OutputStream socketOutputStream = socket.getOutputStream()) {

            try (InputStream socketInputStream = socket.getInputStream()) {

                // Send

                final String ENCODING = h$b.g("");

                // The request encoding comes from h$b.g, while the reply is always decoded as
                // UTF-8; the message is written as is, with no terminator added.
                PrintStream printStream = new PrintStream(socketOutputStream, true, ENCODING);
                printStream.print(message);
                printStream.flush();

                // Receive

                InputStreamReader inputStreamReader = new InputStreamReader(socketInputStream, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String responseLine;

                // Reads until end of stream and rejoins lines with the platform separator,
                // dropping the final break: a reply of a, newline, b, newline becomes a,
                // separator, b. An empty reply gives an empty string.
                while ((responseLine = bufferedReader.readLine()) != null) {
                    if (builder.length() > 0) {
                        builder.append(System.lineSeparator());
                    }
                    builder.append(responseLine);
                }

                return builder.toString();
            }
        }
    }

    private static String sendPlain(String host, int port, String message) throws IOException {
        // The socket is closed even when connect fails.
        try (Socket socket = new Socket()) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
            socket.connect(inetSocketAddress, TIMEOUT_MILLISECONDS);
            socket.setSoTimeout(TIMEOUT_MILLISECONDS);
            return exchange(socket, message);
        }
    }
}
