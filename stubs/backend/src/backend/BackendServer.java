// Stand-in for the app's backend hosts, which can't be had: the proxy and TLS front of the stand-in server.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the app's backend hosts (auth, logistics, warehouse, images, the store page), run
 * as its own process on this machine. The app's JVM reaches it as its http and https proxy: a
 * plain request arrives with an absolute URI, and a CONNECT is answered 200 and then served over
 * TLS on the same socket with a key that keytool makes on first start. Requests are routed by
 * path whatever the host, and nothing is forwarded anywhere.
 * <p>
 * java -cp &lt;test class path&gt; backend.BackendServer PORT [seed file] [key folder]
 */
public class BackendServer {

    static final String PASSWORD = "changeit";
    static final String[] HOSTS = {"auth-api.fleetapp.example", "lds-api.fleetapp.example", "auth-api.example",
            "logistics-api.example", "warehouse-api.example", "wms-api.example", "wms-api.warehouse.example",
            "api-host.example", "api.example", "api.orders.example", "play.google.com"};

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Backend backend = new Backend(new File(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
        SSLSocketFactory tls = tls(new File(args.length > 2 ? args[2] : "target/backend-stub"));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("backend stub listening on 127.0.0.1:" + port);
        ExecutorService pool = Executors.newCachedThreadPool();
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> serve(socket, tls, backend));
        }
    }

    /**
     * Makes the key (SAN entries for every placeholder host and the fixed address) and a trust
     * store holding its certificate, once per key folder, with the JDK's keytool.
     */
    static SSLSocketFactory tls(File dir) throws Exception {
        File keys = new File(dir, "stub.p12");
        if (!keys.exists()) {
            dir.mkdirs();
            StringBuilder san = new StringBuilder("SAN=ip:203.0.113.10,dns:localhost");
            for (String host : HOSTS) {
                san.append(",dns:").append(host);
            }
            File cert = new File(dir, "stub.crt");
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend stub", "-ext", san.toString(), "-keystore", keys.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", keys.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                    "-keystore", new File(dir, "trust.p12").getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + args[0]);
        }
    }

    /** One request a connection: a tunnel is opened first when the client asks for one. */
    static void serve(Socket socket, SSLSocketFactory tls, Backend backend) {
        try (Socket plain = socket) {
            Socket s = plain;
            String[] head = requestLine(s.getInputStream());
            Map<String, String> headers = readHeaders(s.getInputStream());
            if (head[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(plain, head[1].split(":")[0], plain.getPort(), true);
                ssl.setUseClientMode(false);
                s = ssl;
                head = requestLine(s.getInputStream());
                headers = readHeaders(s.getInputStream());
            }
            byte[] body = readBody(s.getInputStream(), headers);
            // An absolute URI (a proxied plain request) loses its scheme and host: routing is by path.
            String target = head[1].startsWith("http") ? head[1].replaceFirst("^[a-z]+://[^/?]*", "") : head[1];
            int mark = target.indexOf('?');
            Backend.Reply reply;
            try {
                reply = backend.handle(head[0], mark < 0 ? target : target.substring(0, mark),
                        query(mark < 0 ? null : target.substring(mark + 1)), headers, body);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Backend.error(400, "Bad request: " + e.getMessage());
            }
            System.out.println(head[0] + " " + head[1] + " -> " + reply.status);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 300 ? "OK" : "Error") + "\r\nContent-Type: "
                    + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
            s.close();
        } catch (Exception e) {
            System.out.println("connection dropped: " + e);
        }
    }

    /** The method and the target, which may hold spaces when a client sent them unencoded. */
    static String[] requestLine(InputStream in) throws IOException {
        String line = readLine(in);
        return new String[]{line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '))};
    }

    // Read byte by byte, so that nothing of a TLS hello that follows a CONNECT is buffered away.
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        if (c == -1 && line.length() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString();
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readHeaders(in);
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
