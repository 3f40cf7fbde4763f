/*
 * The bank's state and its answers, for the bank server's stand-in (BankServer): customers (seeded from
 * customers.properties, kept in <data>/customers.properties when a data folder is given), device
 * bindings, sessions with their token, no-card keys and SMS code, the notices, the web UI package and
 * the app update. Every reply is computed from the request and this state; a request it can't serve
 * gets an error reply (RESPCODE other than 0, with RESPMSG).
 */
package bankserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Bank {
    /** Idle time after which a session is gone (sent to the app as TIMEOUT, in ms). */
    static final long SESSION_TIMEOUT = 10 * 60 * 1000;
    static final long SMS_VALIDITY = 5 * 60 * 1000;
    private static final SecureRandom random = new SecureRandom();

    private final Path dataDir;
    private final Properties customers = new Properties();
    private final Properties notices = new Properties();
    private final Properties webui = new Properties();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The last SMS code sent to each mobile number, as the customer's phone would show it. */
    final Map<String, String> smsSent = new ConcurrentHashMap<>();
    /** Each customer's pay code and the order that a till made on it: number → {code, orderId, amount}. */
    private final Map<String, String[]> payCodes = new ConcurrentHashMap<>();
    private byte[] webuiZip;

    /** One session per JSESSIONID cookie. */
    public static class Session {
        final String id;
        long lastSeen = System.currentTimeMillis();
        String token;
        String[] noCardKeys;
        String customer;
        boolean loggedIn;
        boolean identityChecked;
        String smsCode;
        long smsSentAt;
        boolean smsChecked;
        String ticket;

        Session(String id) {
            this.id = id;
        }
    }

    /** A file served under /download/. */
    public static class Download {
        final String type;
        final byte[] data;

        Download(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    Bank(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Path saved = dataDir == null ? null : dataDir.resolve("customers.properties");
        if (saved != null && Files.exists(saved)) {
            try (Reader in = Files.newBufferedReader(saved, StandardCharsets.UTF_8)) {
                customers.load(in);
            }
        } else {
            load(customers, "customers.properties");
        }
        load(notices, "notices.properties");
        load(webui, "webui/webui.properties");
    }

    private static void load(Properties p, String resource) throws IOException {
        try (InputStream in = Bank.class.getResourceAsStream("/" + resource)) {
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    static void log(String line) {
        System.out.println("[bankserver] " + line);
    }

    // ---------------------------------------------------------------- sessions

    /** The live session of this cookie, or a new one (the caller then sets its cookie). */
    Session session(String cookie) {
        Session s = live(cookie);
        if (s == null) {
            s = new Session(hex(16));
            sessions.put(s.id, s);
        }
        s.lastSeen = System.currentTimeMillis();
        return s;
    }

    /** Keeps a session made under the app's own cookie (BankServer.signIn, for tests). */
    void keep(Session s) {
        sessions.put(s.id, s);
    }

    Session live(String cookie) {
        Session s = cookie == null ? null : sessions.get(cookie);
        if (s != null && System.currentTimeMillis() - s.lastSeen > SESSION_TIMEOUT) {
            sessions.remove(cookie);
            return null;
        }
        return s;
    }

    // ---------------------------------------------------------------- messages

    /** The fields under ROOT; a body that is not well-formed gives none. */
    static Map<String, String> fields(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(new InputSource(new StringReader(body))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    f.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            // not XML: no fields, answered with the error reply
        }
        return f;
    }

    /** A reply: RESPCODE, RESPMSG, then the given name/value pairs; a List value becomes LIST rows. */
    static String reply(String code, String msg, Object... pairs) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT>");
        element(sb, "RESPCODE", code);
        element(sb, "RESPMSG", msg);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof List) {
                for (Object row : (List<?>) pairs[i + 1]) {
                    sb.append("<LIST>");
                    ((Map<?, ?>) row).forEach((k, v) -> element(sb, (String) k, (String) v));
                    sb.append("</LIST>");
                }
            } else {
                element(sb, (String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return sb.append("</ROOT>").toString();
    }

    static String error(String msg) {
        return reply("2", msg);
    }

    private static void element(StringBuilder sb, String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
    }

    private static final String TIMED_OUT = reply("9", "会话超时，请重新登录");
    /** A card signs and encrypts with keys that only the card holds, through commands the stand-in doesn't know. */
    private static final String CARD_UNVERIFIED = "无法验证卡片签名，请使用无卡登录";

    // ---------------------------------------------------------------- Uniform.do

    synchronized String handle(Map<String, String> req, Session s, String base) {
        String type = req.getOrDefault("TYPE", "");
        log("Uniform.do " + (type.isEmpty() ? req.keySet().toString() : type) + " session " + s.id);
        switch (type) {
            case "SESSION":
                return s.loggedIn ? reply("0", "会话有效") : reply("1", "请重新登录");
            case "TOKEN":
                s.token = hex(8);
                return reply("0", "交易成功", "TOKEN", s.token);
            case "GETSESSION":
                s.noCardKeys = Crypto.newSessionKeys();
                return reply("0", "交易成功", "PINKEY", Crypto.sendKey(s.noCardKeys[0]), "MACKEY", Crypto.sendKey(s.noCardKeys[1]));
            case "LOGIN":
            case "UPDATEKEY":
                return error(CARD_UNVERIFIED);
            case "NOCARDLOGIN":
                return login(req, s);
            case "LOGOUT":
                boolean was = s.loggedIn;
                sessions.remove(s.id);
                return was ? reply("0", "退出成功") : reply("1", "未登录");
            case "BINDQUERY":
                return bindQuery(req, s);
            case "BINDING":
                return binding(req, s);
            case "GETMSGCODE":
                return msgCode(req, s);
            case "IDENTITYVALIDATE":
                return validateIdentity(req, s);
            case "PIN":
                return changePin(req, s);
            case "FORCEPIN":
                return forcePin(req, s);
            case "RESOURCE":
                return resource(req, base);
            default:
                return error("不支持的交易类型 " + type);
        }
    }

    // ---------------------------------------------------------------- customers

    String get(String number, String field) {
        return customers.getProperty(number + "." + field, "");
    }

    void set(String number, String field, String value) {
        customers.setProperty(number + "." + field, value);
        if (dataDir != null) {
            try {
                Files.createDirectories(dataDir);
                try (Writer out = Files.newBufferedWriter(dataDir.resolve("customers.properties"), StandardCharsets.UTF_8)) {
                    customers.store(out, "Customers of the bank server's stand-in, as it keeps them");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    boolean exists(String number) {
        return number != null && !number.isEmpty() && customers.containsKey(number + ".name");
    }

    /** NOCARDLOGIN: CSN is the login number (DES-hex), LOGINPIN the password under the session's keys. */
    private String login(Map<String, String> req, Session s) {
        if (s.token == null || s.noCardKeys == null) {
            return TIMED_OUT;
        }
        String number = Crypto.loginNumber(req.get("CSN"));
        String pin = Crypto.pin(s, req, "LOGINPIN");
        s.token = null;
        if (!exists(number) || pin == null || !pin.equals(get(number, "loginPassword"))) {
            log("login refused for " + number);
            return error("用户名或密码错误");
        }
        String last = get(number, "lastLogin");
        set(number, "lastLogin", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        s.customer = number;
        s.loggedIn = !"1".equals(get(number, "forcePin"));
        s.identityChecked = false;
        s.smsChecked = false;
        log("login " + number + (s.loggedIn ? "" : " (must set a new login password)"));
        return reply("0", "登录成功", "USER_ID", get(number, "userId"), "TIMEOUT", String.valueOf(SESSION_TIMEOUT),
                "USER_NAME", get(number, "name"), "LASTTIME", last, "FORCEPIN", s.loggedIn ? "0" : "1",
                "MENUID", get(number, "menuHidden"), "MOBILE", get(number, "mobile"),
                "IDCARD_TYPE", get(number, "idType"), "IDCARD", get(number, "idNumber"));
    }

    private static String device(Map<String, String> req) {
        return req.getOrDefault("IMEI", "") + "/" + req.getOrDefault("ANDROID_ID", "") + "/" + req.getOrDefault("SERIAL", "");
    }

    private String bindQuery(Map<String, String> req, Session s) {
        if (!s.loggedIn) {
            return TIMED_OUT;
        }
        String bound = get(s.customer, "device");
        String isBind = bound.isEmpty() ? "0" : bound.equals(device(req)) ? "1" : "2";
        return reply("0", "查询成功", "ISBIND", isBind, "ERRORMESSAGE", isBind.equals("2") ? "该账户已绑定其他手机，请先在原手机解除绑定" : "");
    }

    private String binding(Map<String, String> req, Session s) {
        if (!s.loggedIn) {
            return TIMED_OUT;
        }
        if (!useSmsCheck(s)) {
            return error("请先验证短信验证码");
        }
        String bound = get(s.customer, "device");
        if ("1".equals(req.get("OPERTYPE"))) {
            if (!get(s.customer, "idNumber").equalsIgnoreCase(req.getOrDefault("IDCARDNUM", ""))) {
                return error("证件号码与开户信息不符");
            }
            if (!bound.isEmpty() && !bound.equals(device(req))) {
                return error("该账户已绑定其他手机");
            }
            set(s.customer, "device", device(req));
            log("bound " + s.customer + " to device " + device(req));
            return reply("0", "绑定成功");
        }
        if ("2".equals(req.get("OPERTYPE"))) {
            if (!bound.equals(device(req))) {
                return error("本机未绑定该账户");
            }
            set(s.customer, "device", "");
            log("unbound " + s.customer);
            return reply("0", "解除绑定成功");
        }
        return error("不支持的操作类型");
    }

    /** A checked SMS code allows one operation. */
    private static boolean useSmsCheck(Session s) {
        boolean ok = s.smsChecked;
        s.smsChecked = false;
        return ok;
    }

    private String msgCode(Map<String, String> req, Session s) {
        if (s.customer == null) {
            return TIMED_OUT;
        }
        String mobile = get(s.customer, "mobile");
        String masked = maskMobile(mobile);
        if ("1".equals(req.get("OPERTYPE"))) {
            s.smsCode = String.format("%06d", random.nextInt(1000000));
            s.smsSentAt = System.currentTimeMillis();
            s.smsChecked = false;
            smsSent.put(mobile, s.smsCode);
            log("SMS to " + mobile + ": verification code " + s.smsCode);
            return reply("0", "验证码已发送至" + masked);
        }
        if ("2".equals(req.get("OPERTYPE"))) {
            if (s.smsCode == null || System.currentTimeMillis() - s.smsSentAt > SMS_VALIDITY) {
                return error("验证码已失效，请重新获取");
            }
            if (!s.smsCode.equals(req.get("MSGCODE"))) {
                return error("验证码错误");
            }
            s.smsCode = null;
            s.smsChecked = true;
            return reply("0", "验证成功");
        }
        return error("不支持的操作类型");
    }

    private String validateIdentity(Map<String, String> req, Session s) {
        if (s.customer == null || s.token == null) {
            return TIMED_OUT;
        }
        String pin = Crypto.pin(s, req, "BANKPIN");
        s.token = null;
        s.identityChecked = get(s.customer, "idNumber").equalsIgnoreCase(req.getOrDefault("IDCARDNUM", ""))
                && get(s.customer, "account").equals(req.get("BANKNUM"))
                && pin != null && pin.equals(get(s.customer, "payPassword"));
        return s.identityChecked ? reply("0", "身份验证成功") : error("身份信息验证失败");
    }

    private String changePin(Map<String, String> req, Session s) {
        if (!s.loggedIn || s.token == null) {
            return TIMED_OUT;
        }
        String oldPin = Crypto.pin(s, req, "OLDPIN");
        String newPin = Crypto.pin(s, req, "NEWPIN");
        s.token = null;
        if (!s.customer.equals(req.get("CSN")) || !get(s.customer, "userId").equals(req.get("USER_ID"))) {
            return error("账户信息不符");
        }
        if (!useSmsCheck(s)) {
            return error("请先验证短信验证码");
        }
        String field = "0".equals(req.get("PWDTYPE")) ? "loginPassword" : "payPassword";
        if (oldPin == null || newPin == null || !oldPin.equals(get(s.customer, field))) {
            return error("原密码错误");
        }
        set(s.customer, field, newPin);
        log(s.customer + " changed the " + field);
        return reply("0", "密码修改成功");
    }

    private String forcePin(Map<String, String> req, Session s) {
        if (s.customer == null || s.token == null) {
            return TIMED_OUT;
        }
        String newPin = Crypto.pin(s, req, "NEWPIN");
        s.token = null;
        if (!s.identityChecked || !useSmsCheck(s)) {
            return error("请先完成身份验证和短信验证");
        }
        if (newPin == null) {
            return error("密码格式错误");
        }
        set(s.customer, "loginPassword", newPin);
        set(s.customer, "forcePin", "0");
        s.identityChecked = false;
        s.loggedIn = false;
        log(s.customer + " set a new login password");
        return reply("0", "密码设置成功，请重新登录");
    }

    // ---------------------------------------------------------------- CodeOnPay.do

    /** The members of a flat JSON object, as text ("refresh":true gives "true"). */
    static Map<String, String> jsonFields(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]+))").matcher(body);
        while (m.find()) {
            f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return f;
    }

    /** A JSON reply: code ("0" done), msg, then the given name/value pairs. */
    static String json(String code, String msg, String... pairs) {
        StringBuilder sb = new StringBuilder("{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append(",\"").append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
        }
        return sb.append('}').toString();
    }

    /**
     * The pay-code screen's requests, for the logged-in customer: 10012 the pay code (a new one when
     * "refresh" is true or none was issued) and the order on it; 10013 pays that order when
     * ciphertextPwd (what the keypad's pinEncrypt gives) is the pay password, which uses the code up;
     * 10014 cancels the order.
     */
    synchronized String codeOnPay(String type, Map<String, String> req, Session s) {
        log("CodeOnPay.do " + type + (s == null ? "" : " session " + s.id));
        if (s == null || !s.loggedIn) {
            return json("9", "会话超时，请重新登录");
        }
        String[] pay = payCodes.get(s.customer);
        if (type.equals("10012")) {
            if (pay == null || "true".equals(req.get("refresh"))) {
                pay = new String[] {String.format("%011d%011d", random.nextLong(100000000000L), random.nextLong(100000000000L)), "", ""};
                payCodes.put(s.customer, pay);
            }
            return json("0", "交易成功", "payCode", pay[0], "orderId", pay[1], "amount", pay[2]);
        }
        if (!type.equals("10013") && !type.equals("10014")) {
            return json("2", "不支持的交易类型 " + type);
        }
        if (pay == null || pay[1].isEmpty() || !pay[1].equals(req.get("orderId"))) {
            return json("1", "订单不存在");
        }
        if (type.equals("10014")) {
            log("order " + pay[1] + " cancelled");
            pay[1] = "";
            pay[2] = "";
            return json("0", "订单已取消");
        }
        if (!get(s.customer, "payPassword").equals(req.get("ciphertextPwd"))) {
            return json("1", "支付密码错误");
        }
        log(s.customer + " paid order " + pay[1] + " of " + pay[2]);
        payCodes.remove(s.customer);
        return json("0", "支付成功", "orderId", req.get("orderId"));
    }

    /** A till's order of amount on a customer's current pay code: its id, or null when no customer holds the code. */
    synchronized String charge(String payCode, String amount) {
        for (String[] pay : payCodes.values()) {
            if (pay[0].equals(payCode)) {
                pay[1] = hex(8);
                pay[2] = amount;
                log("till: order " + pay[1] + " of " + amount + " on pay code " + payCode);
                return pay[1];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- resources, updates, notices

    private String resource(Map<String, String> req, String base) {
        String resType = req.getOrDefault("RES_TYPE", "");
        String version = req.getOrDefault("VERSION", "");
        if (resType.equals("1")) {
            Properties update = update();
            if (update == null || !newer(update.getProperty("version", ""), version)) {
                return reply("1", "当前已是最新版本", "UPDATE_MSG", "当前已是最新版本");
            }
            Download apk = download(update.getProperty("apk"), Map.of(), base);
            if (apk == null) {
                return error("更新文件缺失");
            }
            return reply("0", "有新版本", "VERSION", update.getProperty("version"),
                    "FILEPATH", base + "download/" + update.getProperty("apk"), "FILE_MD5", md5(apk.data),
                    "FILENAME", update.getProperty("apk"), "UPDATE_MSG", update.getProperty("msg", ""),
                    "MUST_UPDATE", update.getProperty("must", "0"));
        }
        if (resType.equals("2") || resType.equals("4")) {
            String current = webui.getProperty("version");
            if (!newer(current, version)) {
                return reply("1", "界面资源已是最新");
            }
            return reply("0", "有新的界面资源", "FILEPATH", base + "download/webui-" + current + ".zip", "VERSION", current);
        }
        return error("不支持的资源类型");
    }

    /** True when offered is a higher dotted version than held ("2" > "1", "1.10" > "1.9"; anything > ""). */
    static boolean newer(String offered, String held) {
        String[] a = offered.split("\\."), b = held.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** <data>/update.properties (version, apk, must, msg) describes the app update offered, with the apk beside it. */
    private Properties update() {
        Path file = dataDir == null ? null : dataDir.resolve("update.properties");
        if (file == null || !Files.exists(file)) {
            return null;
        }
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    // ---------------------------------------------------------------- NoUniform.do

    /**
     * The app-signature check: MD5 carries the app's signing-certificate digest. The stand-in holds
     * no genuine expected value of the bank's signing certificate, so no request verifies and every
     * one gets the error reply.
     */
    String checkSignature(Map<String, String> req) {
        log("NoUniform.do signature check: not verified");
        return reply("1", "客户端签名校验失败，请从官方渠道下载安装");
    }

    // ---------------------------------------------------------------- GET: files and pages

    Download download(String name, Map<String, String> query, String base) {
        if (name.equals("webui-" + webui.getProperty("version") + ".zip")) {
            return new Download("application/zip", webuiZip());
        }
        if (name.equals("statement.pdf")) {
            Session s = sessions.values().stream().filter(x -> x.ticket != null && x.ticket.equals(query.get("ticket")))
                    .findFirst().orElse(null);
            return s == null || !s.loggedIn ? null : new Download("application/pdf", Pdf.statement(this, s.customer));
        }
        Properties update = update();
        if (update != null && name.equals(update.getProperty("apk"))) {
            try {
                return new Download("application/vnd.android.package-archive", Files.readAllBytes(dataDir.resolve(name)));
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /** The web UI package: a zip of the shipped webui/clientconfigure folder, which the app unpacks beside its solvetec folder. */
    private synchronized byte[] webuiZip() {
        if (webuiZip == null) {
            try {
                java.net.URL where = Bank.class.getResource("/webui/webui.properties");
                Path props;
                FileSystem jar = null;
                if (where.getProtocol().equals("jar")) {
                    jar = FileSystems.newFileSystem(where.toURI(), Map.of());
                    props = jar.getPath("/webui/webui.properties");
                } else {
                    props = Path.of(where.toURI());
                }
                Path root = props.getParent();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(root.resolve("clientconfigure"))) {
                    for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                        zip.putNextEntry(new ZipEntry(root.relativize(f).toString().replace('\\', '/')));
                        zip.write(Files.readAllBytes(f));
                    }
                }
                if (jar != null) {
                    jar.close();
                }
                webuiZip = bytes.toByteArray();
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return webuiZip;
    }

    /** The bank's web pages that the menu's URL icons and the notices list open. */
    String page(Map<String, String> query, Session s, String base) {
        if (query.containsKey("notice")) {
            String n = query.get("notice");
            String title = notices.getProperty(n + ".title");
            return title == null ? null : html(title, "<p>" + notices.getProperty(n + ".date") + "</p><p>"
                    + escape(notices.getProperty(n + ".content")) + "</p>");
        }
        String page = query.getOrDefault("page", "");
        if (!page.equals("account") && !page.equals("security") && !page.equals("notices")) {
            return null;
        }
        if (s == null || !s.loggedIn) {
            return html("会话超时", "<p>会话已超时，请重新登录。</p>");
        }
        String c = s.customer;
        if (page.equals("security")) {
            return html("安全中心", "<p>上次登录：" + get(c, "lastLogin") + "</p><p>本账户绑定手机："
                    + (get(c, "device").isEmpty() ? "未绑定" : "已绑定") + "</p><p>预留手机号：" + maskMobile(get(c, "mobile")) + "</p>");
        }
        if (page.equals("notices")) {
            StringBuilder list = new StringBuilder("<ul>");
            for (int i = 1; i <= Integer.parseInt(notices.getProperty("count")); i++) {
                list.append("<li><a href=\"").append(base).append("?notice=").append(i).append("\">")
                        .append(escape(notices.getProperty(i + ".title"))).append("</a> ")
                        .append(notices.getProperty(i + ".date")).append("</li>");
            }
            return html("公告", list.append("</ul>").toString());
        }
        s.ticket = hex(8);
        return html("我的账户", "<p>户名：" + escape(get(c, "name")) + "</p><p>卡号：" + mask(get(c, "account"))
                + "</p><p><a href=\"" + base + "download/statement.pdf?ticket=" + s.ticket + "\">电子对账单 (PDF)</a></p>");
    }

    static String mask(String account) {
        return account.length() < 8 ? account : account.substring(0, 4) + " **** **** " + account.substring(account.length() - 4);
    }

    static String maskMobile(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
