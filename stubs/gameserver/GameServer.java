/*
 * Stand-in for the game's server (not rebuilt here): a small HTTP server on this machine. Runs reach it
 * through the JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port): plain requests come with
 * their absolute URL, HTTPS ones through a CONNECT tunnel, answered with the key in gameserver.keyStore.
 * It decrypts each form field "pack" with the project's DES key, records the Action and its fields, and
 * answers the JSON its callers parse: {"code":1,"data":...} or a failure reply.
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

import meltavex.utils.sdk.tools.DES;

public class GameServer {

    /** One decrypted request: the address it was sent to, its Action and its fields. */
    public static class Request {
        public final String url;
        public final String action;
        public final Map<String, String> fields;

        Request(String url, Map<String, String> fields) {
            this.url = url;
            this.action = fields.get("Action");
            this.fields = fields;
        }

        @Override
        public String toString() {
            return action + " " + url + " " + fields;
        }
    }

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, JSONObject> ages = new ConcurrentHashMap<>();
    private final Set<String> failingHosts = Collections.synchronizedSet(new HashSet<String>());
    private ServerSocket serverSocket;
    private SSLContext sslContext;

    /** Listens on 127.0.0.1 at http.proxyPort. */
    public GameServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("gameserver.keyStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("gameserver.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "game-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** The age the server holds for a Xiaomi account, answered to checkXiaomiUnindulge; null answers no age field. */
    public void setAge(String uid, String age) throws Exception {
        ages.put(uid, new JSONObject().put("age", age));
    }

    /** Requests to this host are still recorded, but answered with HTTP 503 until allowed again. */
    public void setFailing(String host, boolean failing) {
        if (failing) {
            failingHosts.add(host);
        } else {
            failingHosts.remove(host);
        }
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits up to timeoutMillis for the count-th request with this Action; null if none came. */
    public Request await(String action, int count, long timeoutMillis) throws InterruptedException {
        // Polls a fresh snapshot every 20 ms, counting matches from 1 in arrival order, so count 2
        // returns the second matching request; the do-while checks once even when timeoutMillis is
        // 0.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            int seen = 0;
            for (Request request : getRequests()) {
                if (action.equals(request.action) && ++seen == count) {
                    return request;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "game-server-connection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = readHeaders(in);
            String[] parts = requestLine.split(" ");
            String url = parts[1];
            if ("CONNECT".equals(parts[0])) {
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                String host = url.substring(0, url.indexOf(':'));
                // The open tunnel socket becomes the server side of a TLS session keyed from the
                // keystore; the client completes the handshake only if it trusts that certificate.
                SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                socket = ssl;
                in = new BufferedInputStream(ssl.getInputStream());
                url = "https://" + host + readLine(in).split(" ")[1];
                headers = readHeaders(in);
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0; read < body.length; ) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // The request is decrypted and recorded before the status is chosen, so a host set
            // failing still shows up in getRequests and still gets the JSON body, only with status
            // 503.
            String reply = answer(url, new String(body, StandardCharsets.UTF_8)).toString();
            int status = failingHosts.contains(URI.create(url).getHost()) ? 503 : 200;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JSONObject answer(String url, String form) throws Exception {
        String pack = formFields(form, true).get("pack");
        Map<String, String> fields;
        try {
            // A pack that fails to decrypt answers failure without being recorded, so await never
            // sees it.
            fields = formFields(DES.decrypt(pack, DES.DES_KEY_STRING), false);
        } catch (Exception e) {
            return failure("bad pack");
        }
        Request request = new Request(url, fields);
        requests.add(request);
        System.out.println("GameServer received " + request);
        String action = String.valueOf(request.action);
        switch (action) {
            case "setUserRunoffData": {
                JSONObject data = new JSONObject();
                for (String key : new String[]{"type", "type2"}) {
                    if (fields.containsKey(key)) {
                        data.put(key, fields.get(key));
                    }
                }
                return success(data);
            }
            case "checkXiaomiUnindulge": {
                JSONObject age = ages.get(fields.get("uid"));
                // An account never given to setAge answers code 0 with "unknown account".
                return age == null ? failure("unknown account") : success(age);
            }
            case "setGameError":
            case "Api360":
                return success("recorded");
            default:
                return failure("unknown action " + action);
        }
    }

    private static JSONObject success(Object data) throws Exception {
        return new JSONObject().put("code", 1).put("data", data);
    }

    private static JSONObject failure(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg).put("data", msg);
    }

    /**
     * "a=1&b=2". Callers send pack URL-encoded (OkHttp) or as raw Base64 (the others), so a value is
     * URL-decoded only when it holds an escape. The decrypted text is never encoded.
     */
    private static Map<String, String> formFields(String form, boolean urlEncoded) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (urlEncoded && value.contains("%")) {
                    value = URLDecoder.decode(value, "UTF-8");
                }
                fields.put(pair.substring(0, eq), value);
            }
        }
        return fields;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }
}
