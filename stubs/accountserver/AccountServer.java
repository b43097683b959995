package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the publisher's account server, which can't be had here. It is not the real server:
 * it answers the SDK's hex wire protocol (see ../shared/NOTES.md) from memory on this machine only,
 * for the tests and the example. Accounts, tokens, sdkMac values and SMS codes live in this process.
 * <p>
 * Run: {@code java stubs/accountserver/AccountServer.java [port] [level]}; the SDK reaches it in its
 * test-server mode with {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port}. The level (0 asks
 * for nothing, 1 prompts, 2 forces) is asked for each step an account still lacks: a password of its
 * own (a guest's was made up here), a real name, a bound mobile.
 */
public class AccountServer {
    public static final String PATH = "/data/handleClientMsg.do";
    /** Beginning of every SMS text, which the SDK's SmsObserver looks for. */
    public static final String SMS_PREFIX = "示例账号系统";
    private static final String SALT = "SALT_PLACEHOLDER";
    private static final int HEAD = 140; // BaseRequest.writeTo: 32 + 4 + 16 + 40 + 40 + 4 + 4

    /** One player account. */
    public static class Account {
        public final String username;
        public String passwordHash; // md5 hex, null while the account has no password
        public boolean ownPassword; // false while the password is none or one this server made up
        public String mobile;
        public String realName;
        public String idCard;
        String authLicense;
        String pwdToken;

        Account(String username) {
            this.username = username;
        }
    }

    private final HttpServer server;
    private final int level;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // scene:mobile -> code
    private final Map<String, String> verifyTokens = new HashMap<>(); // token -> mobile
    private final Map<String, String> sdkMacs = new HashMap<>(); // sdkMac -> appId
    private final Map<String, String> sessions = new HashMap<>(); // session token -> username
    private String lastSms;
    private int requests;
    private int msgType; // of the request being answered

    public AccountServer(int port, int level) throws IOException {
        this.level = level;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int level = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        new AccountServer(port, level);
        System.out.println("account stand-in on 127.0.0.1:" + port + ", level " + level);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String name) {
        return find(name);
    }

    /** An account made here, as one registered earlier would be. */
    public synchronized Account addAccount(String username, String password, String mobile) {
        Account a = create(username);
        a.passwordHash = md5Hex(password.getBytes(StandardCharsets.UTF_8));
        a.ownPassword = true;
        a.mobile = mobile;
        issue(a);
        return a;
    }

    /** How many requests have come in. */
    public synchronized int requests() {
        return requests;
    }

    /** Whether this sdkMac was issued here. */
    public synchronized boolean knowsDevice(String sdkMac) {
        return sdkMacs.containsKey(sdkMac);
    }

    /** The account a session token was issued to, as the game's server would ask. */
    public synchronized String sessionOwner(String token) {
        return sessions.get(token);
    }

    /** The text of the last SMS "sent", as the phone would get it. */
    public synchronized String lastSms() {
        return lastSms;
    }

    /** The code in the last SMS sent to this mobile. */
    public synchronized String lastCode(String mobile) {
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getKey().endsWith(":" + mobile)) {
                return e.getValue();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String hex = "";
            for (String pair : body.split("&")) {
                if (pair.startsWith("hex=")) {
                    hex = URLDecoder.decode(pair.substring(4), "UTF-8");
                }
            }
            synchronized (this) {
                requests++;
                reply = answer(new In(hex));
            }
        } catch (Refusal r) {
            System.out.println("refused " + msgType + ": " + r.getMessage());
            reply = new Out().putInt(r.code).putString(r.getMessage(), 128).bytes();
        } catch (RuntimeException e) {
            reply = new Out().putInt(4000).putString("bad request", 128).bytes();
        }
        byte[] text = toHex(reply).getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, text.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(text);
        }
    }

    private byte[] answer(In in) {
        String signature = in.string(32);
        byte[] signed = in.rest();
        if (!signature.equals(md5Hex(concat(signed, SALT.getBytes(StandardCharsets.UTF_8))))) {
            throw new Refusal(4005, "signature mismatch");
        }
        msgType = in.readInt();
        String appId = in.string(32); // the request's signature field carries the appId
        in.readInt(); // timestamp
        in.string(16);
        String mac = in.string(40);
        String sdkMac = in.string(40);
        in.readInt(); // app version
        in.readInt(); // agent id
        Out out = new Out().putInt(0).putString("ok", 128);
        if (msgType == 267) {
            String issued = token().substring(0, 24);
            sdkMacs.put(issued, appId);
            return out.putString(issued, 40).bytes();
        }
        if (mac.isEmpty() && !sdkMacs.containsKey(sdkMac)) {
            throw new Refusal(4006, "unknown device");
        }
        switch (msgType) {
            case 270: { // guest account
                Account a = create("guest" + (100000 + random.nextInt(900000)));
                String password = token().substring(0, 8);
                a.passwordHash = md5Hex(password.getBytes(StandardCharsets.UTF_8));
                issue(a);
                return out.putString(a.username, 20).putString(password, 20)
                        .putString(a.authLicense, 200).putString(a.pwdToken, 60).bytes();
            }
            case 257: { // username check
                String name = in.string(20);
                if (find(name) != null) {
                    throw new Refusal(4001, "username taken");
                }
                return out.bytes();
            }
            case 258: { // register by username
                String name = in.string(20);
                String hash = in.string(32);
                if (find(name) != null) {
                    throw new Refusal(4001, "username taken");
                }
                Account a = create(name);
                a.passwordHash = hash;
                a.ownPassword = true;
                issue(a);
                return out.putString(a.authLicense, 200).putString(a.pwdToken, 60).putInt(level).bytes();
            }
            case 259: { // username and password
                Account a = find(in.string(20));
                String hash = in.string(32);
                if (a == null || a.passwordHash == null || !a.passwordHash.equals(hash)) {
                    throw new Refusal(4002, "wrong username or password");
                }
                issue(a);
                return out.putString(a.authLicense, 200).putString(a.pwdToken, 60).bytes();
            }
            case 260: { // send an SMS code
                String mobile = in.string(12);
                int scene = in.readInt();
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(scene + ":" + mobile, code);
                lastSms = SMS_PREFIX + "：您的验证码是" + code + "，请勿告诉他人。";
                System.out.println("SMS to " + mobile + ": " + lastSms);
                return out.bytes();
            }
            case 261: { // register by mobile
                String mobile = in.string(12);
                checkCode(1, mobile, in.string(8));
                if (find(mobile) != null) {
                    throw new Refusal(4001, "mobile already registered");
                }
                Account a = create(mobile);
                a.mobile = mobile;
                issue(a);
                return out.putString(a.authLicense, 200).putString(a.pwdToken, 60).putInt(level).bytes();
            }
            case 262: { // SMS login
                String mobile = in.string(12);
                checkCode(2, mobile, in.string(8));
                Account a = find(mobile);
                if (a == null) {
                    throw new Refusal(4004, "no account for this mobile");
                }
                issue(a);
                return out.putString(a.authLicense, 200).putString(a.pwdToken, 60).bytes();
            }
            case 263: { // check a code, hand out a verify token
                int scene = in.readInt();
                String mobile = in.string(12);
                checkCode(scene, mobile, in.string(8));
                String verifyToken = token();
                verifyTokens.put(verifyToken, mobile);
                return out.putString(verifyToken, 32).bytes();
            }
            case 264: { // set password
                String shortName = in.string(12);
                Account a = byPwdToken(in.string(60));
                if (a == null || !a.username.startsWith(shortName) && (a.mobile == null || !a.mobile.startsWith(shortName))) {
                    throw new Refusal(4004, "unknown credentials");
                }
                a.passwordHash = in.string(32);
                a.ownPassword = true;
                a.authLicense = token();
                return out.putString(a.authLicense, 200).bytes();
            }
            case 265: { // auth login with saved credentials
                Account a = find(in.string(20));
                if (a == null || !a.authLicense.equals(in.string(200))) {
                    throw new Refusal(4004, "unknown credentials");
                }
                int status = (a.ownPassword ? 0 : level) << 8 | lacking(a.realName) << 4 | lacking(a.mobile);
                String session = token();
                sessions.put(session, a.username);
                return out.putString(session, 100).putInt(status).bytes();
            }
            case 266: { // change password
                Account a = find(in.string(20));
                String oldHash = in.string(32);
                String newHash = in.string(32);
                if (a == null || a.passwordHash == null || !a.passwordHash.equals(oldHash)) {
                    throw new Refusal(4002, "wrong username or password");
                }
                a.passwordHash = newHash;
                a.ownPassword = true;
                issue(a);
                return out.putString("password changed", 200).putString(a.authLicense, 60).bytes();
            }
            case 268: { // bind mobile
                Account a = find(in.string(20));
                String pwdToken = in.string(60);
                String mobile = in.string(12);
                String verifyToken = in.string(32);
                if (a == null || !a.pwdToken.equals(pwdToken)) {
                    throw new Refusal(4004, "unknown credentials");
                }
                if (!mobile.equals(verifyTokens.remove(verifyToken))) {
                    throw new Refusal(4003, "mobile not verified");
                }
                Account owner = find(mobile);
                if (owner != null && owner != a) {
                    throw new Refusal(4001, "mobile already bound");
                }
                a.mobile = mobile;
                return out.bytes();
            }
            case 269: { // real name
                Account a = find(in.string(20));
                if (a == null || !a.authLicense.equals(in.string(200))) {
                    throw new Refusal(4004, "unknown credentials");
                }
                a.idCard = in.string(20);
                a.realName = in.string(40);
                return out.bytes();
            }
            default:
                throw new Refusal(4000, "unknown message type " + msgType);
        }
    }

    private int lacking(String value) {
        return value == null ? level : 0;
    }

    private Account create(String name) {
        Account a = new Account(name);
        accounts.put(name, a);
        return a;
    }

    /** An account by its name, or by the mobile bound to it. */
    private Account find(String name) {
        Account a = accounts.get(name);
        if (a != null || name.isEmpty()) {
            return a;
        }
        for (Account each : accounts.values()) {
            if (name.equals(each.mobile)) {
                return each;
            }
        }
        return null;
    }

    private Account byPwdToken(String pwdToken) {
        for (Account each : accounts.values()) {
            if (!pwdToken.isEmpty() && pwdToken.equals(each.pwdToken)) {
                return each;
            }
        }
        return null;
    }

    private void issue(Account a) {
        a.authLicense = token();
        a.pwdToken = token();
    }

    /** A code is good once, for the scene and mobile it was sent for. */
    private void checkCode(int scene, String mobile, String code) {
        String sent = codes.get(scene + ":" + mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Refusal(4003, "wrong or stale code");
        }
        codes.remove(scene + ":" + mobile);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return toHex(bytes);
    }

    static String md5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data)).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** A refusal: a non-zero result code and its message. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Reads a request: ints low byte first, fixed-width zero-padded UTF-8 strings. */
    static class In {
        private final byte[] data;
        private int pos;

        In(String hex) {
            data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            if (data.length < 32 + 4 + HEAD) {
                throw new Refusal(4000, "short request");
            }
        }

        byte[] rest() {
            byte[] rest = new byte[data.length - pos];
            System.arraycopy(data, pos, rest, 0, rest.length);
            return rest;
        }

        int readInt() {
            int v = 0;
            for (int i = 0; i < 4; i++) {
                v |= (data[pos++] & 0xff) << (8 * i);
            }
            return v;
        }

        String string(int width) {
            int end = pos;
            while (end < pos + width && data[end] != 0) {
                end++;
            }
            String s = new String(data, pos, end - pos, StandardCharsets.UTF_8);
            pos += width;
            return s;
        }
    }

    /** Writes a reply in the same encoding. */
    static class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out putInt(int v) {
            for (int i = 0; i < 4; i++) {
                bytes.write(v >>> (8 * i));
            }
            return this;
        }

        Out putString(String s, int width) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            bytes.write(b, 0, Math.min(b.length, width));
            for (int i = b.length; i < width; i++) {
                bytes.write(0);
            }
            return this;
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
