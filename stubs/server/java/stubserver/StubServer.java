/*
 * Stand-in for the app's servers: its backend (/sapi/v3/...), its Solr (/solr/<core>/select) and FCM's send
 * endpoint (/fcm/send). The real servers can't be reached here, so this one runs in the same JVM as the tests and the
 * launcher, on 127.0.0.2 port 443 (https: the app calls no server over plain http), and answers under every host name
 * the app calls (the JVM maps them to 127.0.0.2 with -Djdk.net.hosts.file). Answers are computed from the small data set in
 * stubs/server/data (-Dstub.data) and from what earlier requests stored in memory.
 *
 * It reads requests with its own small HTTP/1.1 reader over (SSL)ServerSockets, not com.sun.net.httpserver: the app's
 * Solr URLs carry raw braces ("fq={!geofilt sfield=...}"), which that server refuses with 400, and some carry raw
 * spaces, at which it cuts the URL short. One request per connection; the Host header is ignored.
 */
package stubserver;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Starts the server once per JVM, whichever class loader calls it. */
    public static void start() {
        synchronized (System.class) {
            if (System.getProperty("stubserver.started") != null) return;
            try {
                Backend.load();
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                InetAddress address = InetAddress.getByName("127.0.0.2");
                listen(pool, bind(sslContext().getServerSocketFactory().createServerSocket(), address, 443));
                System.setProperty("stubserver.started", "true");
                System.out.println("stub server: listening on 127.0.0.2:443");
            } catch (BindException e) {
                System.setProperty("stubserver.started", "elsewhere");
                System.out.println("stub server: already running (" + e.getMessage() + ")");
            } catch (Exception e) {
                throw new RuntimeException("stub server failed to start", e);
            }
        }
    }

    private static ServerSocket bind(ServerSocket socket, InetAddress address, int port) throws IOException {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port), 50);
        return socket;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        // the JDK's own providers: a Robolectric sandbox may put others (Conscrypt) first
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (FileInputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void listen(ExecutorService pool, ServerSocket server) {
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    // accept failed for one connection; keep listening
                }
            }
        });
    }

    /** One request as the handlers see it. */
    static class Request {
        String method;
        String path;
        Map<String, List<String>> params = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        String body = "";

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // one request per connection: a pooled connection that the server dropped would fail a POST in the app
            String requestLine = readLine(in);
            while (requestLine != null && requestLine.isEmpty()) requestLine = readLine(in);
            if (requestLine == null) return;
            Request request = new Request();
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            if (first < 0) return;
            request.method = requestLine.substring(0, first);
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            request.body = new String(readBody(in, request.headers), StandardCharsets.UTF_8);
            parseTarget(request, target);
            Object[] answer = answer(request);
            byte[] bytes = answer[1] instanceof byte[] ? (byte[]) answer[1] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + answer[0] + "\r\n"
                    + "Content-Type: " + answer[2] + "\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n"
                    + "\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    private static void parseTarget(Request request, String target) {
        int question = target.indexOf('?');
        request.path = decode(question < 0 ? target : target.substring(0, question), false);
        if (question < 0) return;
        for (String pair : target.substring(question + 1).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            request.params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static String decode(String s, boolean plusIsSpace) {
        try {
            if (!plusIsSpace) s = s.replace("+", "%2B");
            // a lone '%' not followed by two hex digits stays as it is
            s = s.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Returns {status line, body (String or byte[]), content type}. */
    private static Object[] answer(Request request) {
        String json = "application/json; charset=utf-8";
        try {
            String path = request.path;
            if (path.startsWith("/solr/")) {
                String[] parts = path.split("/");
                if (parts.length >= 4 && "select".equals(parts[3])) {
                    String body = Solr.select(parts[2], request);
                    if (body != null) return new Object[]{"200 OK", body, json};
                }
            } else if (path.equals("/fcm/send") && "POST".equals(request.method)) {
                return new Object[]{"200 OK", Backend.fcmSend(request), json};
            } else if (path.startsWith(Backend.IMAGE_PATH) && "GET".equals(request.method)) {
                byte[] image = Backend.image(path.substring(Backend.IMAGE_PATH.length()));
                if (image != null) return new Object[]{"200 OK", image, "image/jpeg"};
            } else if (path.startsWith("/sapi/v3/")) {
                String body = Backend.handle(path.substring("/sapi/v3/".length()), request);
                if (body != null) return new Object[]{"200 OK", body, json};
            }
            return new Object[]{"404 Not Found", "{\"error\":\"not found: " + path.replace("\"", "'") + "\"}", json};
        } catch (Exception e) {
            e.printStackTrace();
            return new Object[]{"500 Internal Server Error", "{\"error\":\"" + String.valueOf(e).replace("\"", "'") + "\"}", json};
        }
    }
}
