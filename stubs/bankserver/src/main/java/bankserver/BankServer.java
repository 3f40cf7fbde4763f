/*
 * Stand-in for the bank's server, which can't be had here: an HTTP server (JDK com.sun.net.httpserver)
 * that answers what the app sends. POST <base>Uniform.do: the XML protocol (Bank.handle);
 * POST <base>NoUniform.do: the app-signature check; POST <base>CodeOnPay.do?type=N: the pay-code
 * screen's JSON requests (Bank.codeOnPay); GET /download/...: the files that replies point at;
 * GET ?page=... or ?notice=...: the bank's web pages; GET ?till=CODE&amount=X: a till charging a
 * customer's pay code. The session is the JSESSIONID cookie.
 * Start: mvn -q -pl stubs/bankserver compile exec:java [-Dexec.args="--port 18080 --data DIR"]
 */
package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BankServer {
    public static final int DEFAULT_PORT = 18080;
    private final Bank bank;
    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    /** Starts the stand-in on port (0 picks a free one); dataDir null keeps the state in memory only. */
    public static BankServer start(int port, Path dataDir) throws IOException {
        return new BankServer(port, dataDir);
    }

    private BankServer(int port, Path dataDir) throws IOException {
        bank = new Bank(dataDir);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(threads);
        http.start();
        Bank.log("listening on " + baseUrl() + (dataDir == null ? " (state in memory)" : " (state in " + dataDir + ")"));
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** The last SMS code sent to this mobile number (a test reads it as a person reads the phone). */
    public String smsCode(String mobile) {
        return bank.smsSent.get(mobile);
    }

    /** For a test, as a till scanning a customer's pay code: an order of amount on it; its id, or null if no customer holds the code. */
    public String charge(String payCode, String amount) {
        return bank.charge(payCode, amount);
    }

    /** For a test: the session of the app's cookie (as CookieHolder.CookieHelper.getCookie() gives it) logged in as that customer, as NOCARDLOGIN would. */
    public void signIn(String cookie, String number) {
        Bank.Session s = bank.live(cookieId(cookie));
        s.customer = number;
        s.loggedIn = true;
    }

    public void stop() {
        http.stop(0);
        threads.shutdown();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String cookie = cookieId(ex.getRequestHeaders().getFirst("Cookie"));
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                if (path.endsWith("NoUniform.do")) {
                    reply = bank.checkSignature(Bank.fields(body));
                } else if (path.endsWith("Uniform.do")) {
                    Bank.Session session = bank.session(cookie);
                    if (!session.id.equals(cookie)) {
                        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/");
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

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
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
    private static void sendRange(HttpExchange ex, Bank.Download file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), file.data.length);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.data.length - 1) + "/" + file.data.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(file.data, from, file.data.length);
        send(ex, range != null && from > 0 ? 206 : 200, file.type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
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
