/*
 * Stand-in for the bank's server, which can't be had here: a small HTTP/1.1 server (java.net.ServerSocket,
 * a thread per connection, Connection: close) that answers what the app sends, with header names written
 * as real servers write them (the app looks for "Set-Cookie" case-sensitively). POST <base>Uniform.do:
 * the XML protocol (Bank.handle); POST <base>NoUniform.do: the app-signature check; POST
 * <base>CodeOnPay.do?type=N: the pay-code screen's JSON requests (Bank.codeOnPay); GET /download/...:
 * the files that replies point at; GET ?page=... or ?notice=...: the bank's web pages; GET
 * ?till=CODE&amount=X: a till charging a customer's pay code. The session is the JSESSIONID cookie.
 * Start: mvn -q -pl stubs/bankserver compile exec:java [-Dexec.args="--port 18080 --data DIR"]
 */
package bankserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class BankServer {
    public static final int DEFAULT_PORT = 18080;
    private final Bank bank;
    private final ServerSocket socket;

    /** Starts the stand-in on port (0 picks a free one); dataDir null keeps the state in memory only. */
    public static BankServer start(int port, Path dataDir) throws IOException {
        return new BankServer(port, dataDir);
    }

    private BankServer(int port, Path dataDir) throws IOException {
        bank = new Bank(dataDir);
        socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        new Thread(this::accept, "bankserver").start();
        Bank.log("listening on " + baseUrl() + (dataDir == null ? " (state in memory)" : " (state in " + dataDir + ")"));
    }

    public String baseUrl() {
        return "http://localhost:" + socket.getLocalPort() + "/";
    }

    /** The last SMS code sent to this mobile number (a test reads it as a person reads the phone). */
    public String smsCode(String mobile) {
        return bank.smsSent.get(mobile);
    }

    /** For a test, as a till scanning a customer's pay code: an order of amount on it; its id, or null if no customer holds the code. */
    public String charge(String payCode, String amount) {
        return bank.charge(payCode, amount);
    }

    /**
     * For tests only (no request reaches it): marks the session of this cookie (the Set-Cookie value that
     * the app keeps, or the bare id) as logged in for the customer number, as a successful NOCARDLOGIN
     * does, making the session if there is none. It lets tests begin behind the login, which the app
     * can't complete (codec/NoCardAdapter's blanked padding).
     */
    public void signIn(String cookie, String number) {
        String id = cookieId(cookie);
        synchronized (bank) {
            Bank.Session s = bank.live(id);
            if (s == null) {
                s = new Bank.Session(id);
                bank.keep(s);
            }
            s.lastSeen = System.currentTimeMillis();
            s.token = null;
            s.customer = number;
            s.loggedIn = !"1".equals(bank.get(number, "forcePin"));
            s.identityChecked = false;
            s.smsChecked = false;
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                new Thread(() -> read(connection)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request on a connection: the request line, the headers and a Content-Length body; then the answer. */
    private void read(Socket connection) {
        try (connection; InputStream in = new BufferedInputStream(connection.getInputStream());
             OutputStream out = connection.getOutputStream()) {
            String[] request = line(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            serve(new Exchange(request[0], URI.create(request[1]), headers, body, out, new LinkedHashMap<>()));
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent no HTTP request
        }
    }

    /** A header line, without its CR LF. */
    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    /** A request read from a connection, and the headers of its answer (names as written here). */
    private record Exchange(String method, URI uri, Map<String, String> requestHeaders, byte[] body, OutputStream out,
                            Map<String, String> responseHeaders) {
    }

    private void serve(Exchange ex) throws IOException {
        try {
            String path = ex.uri().getPath();
            String base = "http://" + ex.requestHeaders().get("Host") + "/";
            String cookie = cookieId(ex.requestHeaders().get("Cookie"));
            if ("POST".equals(ex.method())) {
                String body = new String(ex.body(), StandardCharsets.UTF_8);
                String reply;
                if (path.endsWith("NoUniform.do")) {
                    reply = bank.checkSignature(Bank.fields(body));
                } else if (path.endsWith("Uniform.do")) {
                    Bank.Session session = bank.session(cookie);
                    if (!session.id.equals(cookie)) {
                        ex.responseHeaders().put("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/");
                    }
                    reply = bank.handle(Bank.fields(body), session, base);
                } else if (path.endsWith("CodeOnPay.do")) {
                    reply = bank.codeOnPay(query(ex).getOrDefault("type", ""), Bank.jsonFields(body), bank.live(cookie));
                } else {
                    reply = Bank.error("未知的交易地址");
                }
                send(ex, 200, (path.endsWith("CodeOnPay.do") ? "application/json" : "text/xml") + "; charset=UTF-8",
                        reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                Bank.Download file = bank.download(path.substring("/download/".length()), query(ex), base);
                if (file == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendRange(ex, file);
                }
            } else if (query(ex).containsKey("till")) {
                String order = bank.charge(query(ex).get("till"), query(ex).getOrDefault("amount", "0.01"));
                send(ex, order == null ? 404 : 200, "text/plain; charset=UTF-8", (order == null ? "" : order).getBytes(StandardCharsets.UTF_8));
            } else {
                String html = bank.page(query(ex), bank.live(cookie), base);
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                        (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    /** The id from "JSESSIONID=x; Path=/" (the whole Set-Cookie value, as HttpHelper sends it back) or a bare "x". */
    static String cookieId(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith("JSESSIONID=")) {
                return p.substring("JSESSIONID=".length());
            }
            if (!p.isEmpty() && !p.contains("=")) {
                return p;
            }
        }
        return null;
    }

    private static Map<String, String> query(Exchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.uri().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** Answers "Range: bytes=N-" (UpdateDownloader resumes an interrupted apk download that way) with 206. */
    private static void sendRange(Exchange ex, Bank.Download file) throws IOException {
        String range = ex.requestHeaders().get("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), file.data.length);
            ex.responseHeaders().put("Content-Range", "bytes " + from + "-" + (file.data.length - 1) + "/" + file.data.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(file.data, from, file.data.length);
        send(ex, range != null && from > 0 ? 206 : 200, file.type, part);
    }

    private static void send(Exchange ex, int status, String type, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " "
                + Map.of(200, "OK", 206, "Partial Content", 404, "Not Found").getOrDefault(status, "Internal Server Error") + "\r\n");
        ex.responseHeaders().put("Content-Type", type);
        ex.responseHeaders().put("Content-Length", String.valueOf(body.length));
        ex.responseHeaders().put("Connection", "close");
        ex.responseHeaders().forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        ex.out().write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        ex.out().write(body);
        ex.out().flush();
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        Path data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = Path.of(args[i + 1]);
            }
        }
        start(port, data);
    }
}
