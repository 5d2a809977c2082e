/*
 * Stand-in for the app's content servers, which can't be had here: video zips, thumbnails, the
 * word list, the online config and the video streams. One HTTPS server on 127.0.0.1:443 answers
 * GET https://<host>/<path> with the file <folder>/<host>/<path> (query ignored, 404 when absent),
 * typed by its name when the JVM knows the type (application/json for .json).
 * The JVM that runs the app is pointed at it by settings, not by code: jdk.net.hosts.file maps the
 * servers' host names to 127.0.0.1 (stubs/hosts) and javax.net.ssl.trustStore names the keystore
 * the build makes, whose key this server serves with.
 * Beside the app: java -Djavax.net.ssl.trustStore=target/content-server.jks
 *   -Djavax.net.ssl.trustStorePassword=changeit -cp target/classes contentserver.ContentServer FOLDER
 */
package contentserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

    private final HttpsServer server;
    // A client may stop reading a body half-way: each answer gets a thread of its own, so that
    // it holds up no other answer, and stop interrupts it.
    private final ExecutorService handlers = Executors.newCachedThreadPool();

    private ContentServer(final File folder) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // the JVM's first TLS provider: under Robolectric that is Conscrypt, as for the app
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            File file = new File(new File(folder, host), exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type != null) {
                    exchange.getResponseHeaders().set("Content-Type", type);
                }
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.setExecutor(handlers);
        server.start();
    }

    /** Serves folder until stop. */
    public static ContentServer start(File folder) throws Exception {
        return new ContentServer(folder);
    }

    public void stop() {
        handlers.shutdownNow(); // first, so that no answer still writing holds up the closing
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        System.out.println("Serving " + args[0] + " on https://127.0.0.1:443");
    }
}
