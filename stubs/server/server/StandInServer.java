// Stands in for the app's data-test, survey and measurement upload server, which cannot be had here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A loopback HTTP server: the data test's upload and download targets, the survey insert and
 * results page, and the measurement insert. Posted surveys and measurements are kept in dataDir.
 */
public class StandInServer {
    static final long DOWNLOAD_MILLIS = 15000;
    static final int CHUNK = 64 * 1024;

    private final File dataDir;
    private HttpServer server;
    private ExecutorService pool;
    private volatile boolean running;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and returns the port bound. */
    public int start(int port) throws IOException {
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        // A connection may sit idle (the data test opens one it never reads), so each exchange
        // gets its own thread.
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        running = true;
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        running = false;
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.endsWith("/upload")) {
                readAll(ex.getRequestBody());
                reply(ex, 200, "", "text/plain");
            } else if (method.equals("GET") && path.endsWith("/download")) {
                download(ex);
            } else if (method.equals("POST") && path.endsWith("surveyinsert.php")) {
                survey(ex);
            } else if (method.equals("POST") && path.endsWith("insertmeasurementmultiple.php")) {
                measurements(ex);
            } else if (method.equals("GET") && path.endsWith("surveyresults.php")) {
                results(ex);
            } else {
                reply(ex, 404, "not found: " + method + " " + path, "text/plain");
            }
        } finally {
            ex.close();
        }
    }

    /** Streams 64 KiB chunks until the time is up or the client closes. */
    private void download(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        byte[] chunk = new byte[CHUNK];
        long end = System.currentTimeMillis() + DOWNLOAD_MILLIS;
        try (OutputStream out = ex.getResponseBody()) {
            while (running && System.currentTimeMillis() < end) {
                out.write(chunk);
            }
        } catch (IOException closedByClient) {
            // the client stops reading after its measurement
        }
    }

    private void survey(HttpExchange ex) throws IOException {
        List<String[]> fields = parseForm(readAll(ex.getRequestBody()));
        if (fields == null || fields.isEmpty()) {
            reply(ex, 400, "0 no survey fields", "text/plain");
            return;
        }
        StringBuilder line = new StringBuilder();
        String brand = "", model = "";
        for (String[] f : fields) {
            if (line.length() > 0) line.append('\t');
            line.append(escape(f[0])).append('=').append(escape(f[1]).replace("\t", "\\t"));
            if (f[0].equals("brand")) brand = f[1];
            if (f[0].equals("device_model")) model = f[1];
        }
        int n;
        synchronized (this) {
            File file = new File(dataDir, "surveys.txt");
            append(file, Collections.singletonList(line.toString()));
            n = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size();
        }
        reply(ex, 200, "Survey " + n + " stored: " + brand + " " + model, "text/plain");
    }

    private void measurements(HttpExchange ex) throws IOException {
        List<String[]> fields = parseForm(readAll(ex.getRequestBody()));
        TreeMap<Integer, String> rows = new TreeMap<>();
        if (fields != null) {
            for (String[] f : fields) {
                if (f[0].matches("measurement[0-9]+")) rows.put(Integer.valueOf(f[0].substring(11)), escape(f[1]));
            }
        }
        if (rows.isEmpty()) {
            reply(ex, 400, fields == null ? "0 malformed form" : "0 no measurements", "text/plain");
            return;
        }
        synchronized (this) {
            append(new File(dataDir, "measurements.txt"), new ArrayList<>(rows.values()));
        }
        reply(ex, 200, "1 " + rows.size() + " stored", "text/plain");
    }

    private void results(HttpExchange ex) throws IOException {
        List<String> surveys;
        synchronized (this) {
            File file = new File(dataDir, "surveys.txt");
            surveys = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Surveys: " + surveys.size() + "</h1><ol>\n");
        for (String s : surveys) {
            page.append("<li>").append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</li>\n");
        }
        reply(ex, 200, page.append("</ol></body></html>\n").toString(), "text/html");
    }

    /** Parses an x-www-form-urlencoded body (ISO-8859-1, as the client sends); null if malformed. */
    static List<String[]> parseForm(String body) {
        List<String[]> fields = new ArrayList<>();
        try {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "ISO-8859-1");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1");
                fields.add(new String[] {key, value});
            }
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
        return fields;
    }

    /** Keeps one record per line: backslash and line breaks inside a value are escaped. */
    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static void append(File file, List<String> lines) throws IOException {
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private static void reply(HttpExchange ex, int code, String text, String type) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Arguments: port, data dir. Runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "server-data");
        int bound = new StandInServer(dir).start(port);
        System.out.println("StandInServer listening on 127.0.0.1:" + bound + ", data in " + dir.getAbsolutePath());
    }
}
