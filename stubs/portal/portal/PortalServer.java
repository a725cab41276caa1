/*
 * Stand-in for the ferry portal, which can't be had here: a small HTTPS server on 127.0.0.1 that
 * answers the portal pages the app reads, computing each answer from the request and the made-up
 * data in portal.txt beside it. start() points Java's https.proxyHost/https.proxyPort at a tunnel
 * to it, so OkHttp sends it the app's own URLs unchanged; pages are told apart by name, whatever
 * the host. Its certificate, made with the JDK's keytool, names the portal's hosts, and the JVM
 * is told to trust it.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    private final Map<String, String> ports = new LinkedHashMap<>();
    private final Map<String, String[]> ships = new LinkedHashMap<>();
    private final Map<String, String> voyageShips = new LinkedHashMap<>();
    private final Map<String, List<String[]>> rows = new HashMap<>();
    private final List<String> loggedIds = Collections.synchronizedList(new ArrayList<String>());
    private volatile String everyAnswer;
    private static final String STORE_PASSWORD = "portal";
    private static SSLContext tls;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final List<Socket> tunnels = Collections.synchronizedList(new ArrayList<Socket>());

    private PortalServer() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                PortalServer.class.getResourceAsStream("portal.txt"), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("port")) ports.put(f[1], f[2]);
            else if (f[0].equals("ship")) ships.put(f[1], new String[]{f[2], f[3]});
            else if (f[0].equals("voyage")) voyageShips.put(f[1], f[2]);
            else rows(f[0]).add(f);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the stand-in on free ports and points the JVM's HTTPS proxy settings at its tunnel. */
    public static PortalServer start() throws IOException {
        PortalServer portal = new PortalServer();
        portal.server.start();
        Thread tunnel = new Thread(portal::tunnel);
        tunnel.setDaemon(true);
        tunnel.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(portal.proxy.getLocalPort()));
        return portal;
    }

    /** Stops the server and closes its tunnels, so no client keeps a connection to it. */
    public void stop() {
        server.stop(0);
        synchronized (tunnels) {
            for (Socket socket : tunnels) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }

    /** The server's TLS context, made once a JVM with a new key store that the JVM trusts. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        try {
            File store = File.createTempFile("portal", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
                    "-alias", "portal", "-keyalg", "RSA", "-validity", "7", "-dname", "CN=ferry-portal.example",
                    "-ext", "SAN=dns:ferry-portal.example,dns:ferryportal.example,dns:ferry-services.example,dns:ship-info.example")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool could not make the key store");
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return tls = context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers each proxy request, a CONNECT, with a tunnel to the HTTPS server whatever the host. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            Socket client = null;
            try {
                client = proxy.accept();
                tunnels.add(client);
                InputStream in = client.getInputStream();
                for (int last = 0; last != 0x0d0a0d0a; ) {
                    int b = in.read();
                    if (b < 0) throw new IOException("the request ended early");
                    last = last << 8 | b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                tunnels.add(target);
                pipe(client, target);
                pipe(target, client);
            } catch (IOException e) {
                // the proxy was closed, one client went away, or the server stopped: let the client know
                try {
                    if (client != null) client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    /** The device ids that the device log page has been sent, in order. */
    public List<String> loggedIds() {
        return new ArrayList<>(loggedIds);
    }

    /** From now on every page answers with this body, as a failing portal might; for tests. */
    public void answerEveryPage(String body) {
        everyAnswer = body;
    }

    private List<String[]> rows(String kind) {
        return rows.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String answer;
        try {
            answer = everyAnswer != null ? everyAnswer : answer(page, query);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String page, Map<String, String> q) throws JSONException {
        switch (page) {
            case "ship_androidsms.aspx":
                return messages("M".equals(q.get("mode")));
            case "android_imeilog.aspx":
                loggedIds.add(q.get("imeino"));
                return "true";
            case "shipseatavilabilityt.aspx":
                return seats(q.get("Fromcode"), q.get("Tocode"));
            case "android_shipschedule.aspx":
                return "V".equals(q.get("mode")) ? voyage(q.get("voyage")) : routeSchedule(q.get("Fromcode"), q.get("Tocode"));
            case "android_tcketfare.aspx":
                return fares(q.get("Fromcode"), q.get("Tocode"), q.get("cat"));
            case "android_shipticketstatus.aspx":
                return ticket(q.get("ptid"));
            case "android_shipscheduleshipwise.aspx":
                return shipwise(q.get("mode"), q.get("shipcode"));
            case "android_shipreport.aspx":
                return report(q.get("Islandcode"), q.get("Date"));
            default:
                return null;
        }
    }

    /** The newest message, or with dates the newest four. */
    private String messages(boolean withDates) throws JSONException {
        int count = withDates ? 4 : 1;
        List<String[]> sorted = new ArrayList<>(rows("message"));
        sorted.sort(Comparator.comparingLong((String[] m) -> day(m[1])).reversed());
        JSONArray arr = new JSONArray();
        for (String[] m : sorted.subList(0, Math.min(count, sorted.size()))) {
            JSONObject o = new JSONObject();
            if (withDates) o.put("Date", m[1]);
            arr.put(o.put("Message", m[2]));
        }
        return arr.toString();
    }

    /** A number that orders d/m/yyyy dates. */
    private static long day(String date) {
        String[] d = date.split("/");
        return Long.parseLong(d[2]) * 372 + Long.parseLong(d[1]) * 31 + Long.parseLong(d[0]);
    }

    private List<String[]> calls(String voyage) {
        List<String[]> calls = new ArrayList<>();
        for (String[] c : rows("call")) if (c[1].equals(voyage)) calls.add(c);
        return calls;
    }

    private String shipName(String voyage) {
        String ship = voyageShips.get(voyage);
        return ship == null ? "" : ships.get(ship)[0];
    }

    /** A voyage's passage between two of its calls. */
    private record Passage(String voyage, int legs, String departure) {
    }

    /** Each voyage that calls at from and later at to. */
    private List<Passage> route(String from, String to) {
        List<Passage> found = new ArrayList<>();
        for (String voyage : voyageShips.keySet()) {
            List<String[]> calls = calls(voyage);
            for (int i = 0; i < calls.size(); i++) {
                for (int j = i + 1; j < calls.size(); j++) {
                    if (calls.get(i)[2].equals(from) && calls.get(j)[2].equals(to)) {
                        found.add(new Passage(voyage, j - i, calls.get(i)[4]));
                    }
                }
            }
        }
        return found;
    }

    private static String wrap(String key, JSONArray arr) throws JSONException {
        if (arr.length() == 0) arr.put(new JSONObject().put("Message", "No Voyages"));
        return new JSONObject().put(key, arr).toString();
    }

    private String seats(String from, String to) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Passage p : route(from, to)) {
            arr.put(new JSONObject().put("Ship", shipName(p.voyage())).put("Voyage No", p.voyage()).put("Departure Date", p.departure()));
            for (String[] s : rows("seats")) {
                if (s[1].equals(p.voyage())) arr.put(new JSONObject().put("Class", s[2]).put("Seats", s[3]));
            }
        }
        return wrap("Seat Availability", arr);
    }

    private String routeSchedule(String from, String to) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Passage p : route(from, to)) {
            arr.put(new JSONObject().put("Ship", shipName(p.voyage())).put("Voyage", p.voyage())
                    .put("Departure FromDate", p.departure()).put("Stop", String.valueOf(p.legs() - 1)));
        }
        return wrap("Ship Schedule ", arr);
    }

    private String voyage(String voyage) throws JSONException {
        JSONArray arr = new JSONArray();
        for (String[] c : calls(voyage)) {
            arr.put(new JSONObject().put("Place", ports.get(c[2])).put("Arrival Date&Time", c[3]).put("Departure Date&Time", c[4]));
        }
        return wrap("Ship Schedule " + shipName(voyage) + "  for Voyage  " + voyage, arr);
    }

    private String fares(String from, String to, String category) throws JSONException {
        JSONArray arr = new JSONArray();
        Set<String> shipsDone = new LinkedHashSet<>();
        for (Passage p : route(from, to)) {
            String ship = voyageShips.get(p.voyage());
            if (!shipsDone.add(ship)) continue;
            JSONArray classes = new JSONArray();
            for (String[] f : rows("fare")) {
                if (f[1].equals(ship) && f[3].equals(category)) {
                    classes.put(new JSONObject().put("Class", f[2]).put("Fare", String.valueOf(Integer.parseInt(f[4]) * p.legs())));
                }
            }
            if (classes.length() == 0) continue;
            arr.put(new JSONObject().put("Ship", ships.get(ship)[0]));
            for (int i = 0; i < classes.length(); i++) arr.put(classes.get(i));
        }
        return wrap("Ticket Fare", arr);
    }

    private String ticket(String id) throws JSONException {
        String[] keys = {"Departure Date", "From", "To", "class_name", "Cabin No ", "Birthno", "Name", "Age", "Gender", "Category", "Fare", "Status"};
        for (String[] t : rows("ticket")) {
            if (t[1].equalsIgnoreCase(id)) {
                JSONObject o = new JSONObject();
                for (int i = 0; i < keys.length; i++) o.put(keys[i], t[i + 2]);
                return new JSONObject().put("Ticket Status", new JSONArray().put(o)).toString();
            }
        }
        return "false";
    }

    private String shipwise(String mode, String shipCode) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, String> v : voyageShips.entrySet()) {
            String ship = v.getValue();
            boolean wanted = "A".equals(mode) || ("S".equals(mode) ? ship.equals(shipCode) : ships.get(ship)[1].equals(mode));
            if (!wanted) continue;
            for (String[] c : calls(v.getKey())) {
                arr.put(new JSONObject().put("Voyage No", v.getKey()).put("Ship", ships.get(ship)[0])
                        .put("place", ports.get(c[2])).put("arr_date", c[3]).put("dep_date", c[4]));
            }
        }
        return wrap("Ship Programme", arr);
    }

    private String report(String island, String date) throws JSONException {
        String[] keys = {"Passenger In", "Passenger Out", "Cargo Packs In", "Cargo Packs Out", "Cargo Weight In", "Cargo Weight Out"};
        JSONArray arr = new JSONArray();
        for (String[] c : rows("call")) {
            boolean onDate = c[3].startsWith(date + " ") || c[4].startsWith(date + " ");
            if (!onDate || (ports.containsKey(island) && !c[2].equals(island))) continue;
            JSONObject o = new JSONObject().put("Voyage", c[1]).put("Ship", shipName(c[1])).put("Island", ports.get(c[2]));
            for (int i = 0; i < keys.length; i++) o.put(keys[i], c[5 + i]);
            arr.put(o.put("Arrival Date", c[3]).put("Departure Date", c[4]));
        }
        return wrap("Ship Voyage", arr);
    }
}
