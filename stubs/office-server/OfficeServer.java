/*
 * Stand-in for the mortgage office's server (pstodbApp.php), which can't be had here: a JDK-only
 * HTTPS server that takes the app's form posts, action=publicResult and input=<two-digit code>
 * followed by the Base64 of a JSON object, on both of the app's paths.
 *   "04" (lender list): answers {"statusCode":200,"_lender":{...}} from the lender data file, read
 *        on every request: a JSON object of lender name -> {"items":[{"name","conditions",
 *        "description"},...]}. With no lenders "_lender" is left out; a file that can't be read
 *        gives statusCode 500.
 *   "02" (quick quote), "03" (loan application): appends the decoded JSON as one line to the
 *        submissions file and answers statusCode 200; a file that can't be written gives 500.
 *   Anything else: statusCode 400 with a message that says what is wrong.
 * Answers go out with HTTP 200, for the app reads statusCode and message; HTTP 500 only when the
 * server itself fails. It stops when the process that started it (the build) ends.
 * Usage: java OfficeServer.java PORT KEYSTORE.p12 PASSWORD LENDERS.json SUBMISSIONS.jsonl
 */
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

public class OfficeServer {

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        Path lenders = Path.of(args[3]);
        Path submissions = Path.of(args[4]);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpHandler handler = exchange -> {
            int status = 200;
            String body;
            try {
                body = answer(new String(exchange.getRequestBody().readAllBytes(), UTF_8), lenders, submissions);
            } catch (Exception e) {
                status = 500;
                body = reply(500, "The server failed: " + e.getClass().getSimpleName());
            }
            byte[] out = body.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        };
        server.createContext("/ts/_appmotto/pstodbApp.php", handler);
        server.createContext("/ts/_app/pstodbApp.php", handler);
        server.start();
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
    }

    static String answer(String form, Path lenders, Path submissions) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        if (!"publicResult".equals(fields.get("action"))) {
            return reply(400, "Unknown action: " + fields.get("action"));
        }
        String input = fields.getOrDefault("input", "");
        if (input.length() < 2) {
            return reply(400, "The input is missing");
        }
        String code = input.substring(0, 2);
        String payload = new String(Base64.getMimeDecoder().decode(input.substring(2)), UTF_8).trim();
        if (!(Json.read(payload) instanceof Map)) {
            return reply(400, "The input is not the Base64 of a JSON object");
        }
        switch (code) {
            case "04":
                String data;
                try {
                    data = Files.readString(lenders, UTF_8).trim();
                } catch (IOException e) {
                    return reply(500, "The lender data can't be read");
                }
                Object lenderMap = Json.read(data);
                if (!(lenderMap instanceof Map)) {
                    return reply(500, "The lender data can't be read");
                }
                return ((Map<?, ?>) lenderMap).isEmpty() ? "{\"statusCode\":200}" : "{\"statusCode\":200,\"_lender\":" + data + "}";
            case "02":
            case "03":
                synchronized (OfficeServer.class) {
                    try {
                        // JSON allows line breaks only between its tokens, so dropping them keeps it whole.
                        Files.writeString(submissions, payload.replaceAll("[\r\n]", "") + "\n", UTF_8, CREATE, APPEND);
                    } catch (IOException e) {
                        return reply(500, "The submission can't be stored");
                    }
                }
                return reply(200, code.equals("02") ? "Quote received" : "Application received");
            default:
                return reply(400, "Unknown code: " + code);
        }
    }

    static String reply(int statusCode, String message) {
        return "{\"statusCode\":" + statusCode + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    /** A small JSON reader: objects become maps, arrays lists; strings, numbers and literals stay text. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /** The value that text holds, or null when it is not JSON. */
        static Object read(String text) {
            try {
                Json json = new Json(text);
                Object value = json.value();
                json.space();
                return json.i == text.length() ? value : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void space() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        }

        private boolean take(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
        }

        private Object value() {
            space();
            if (take('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (take('}')) return map;
                do {
                    space();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (take(','));
                expect('}');
                return map;
            }
            if (take('[')) {
                List<Object> list = new ArrayList<>();
                if (take(']')) return list;
                do list.add(value()); while (take(','));
                expect(']');
                return list;
            }
            if (s.charAt(i) == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (!number.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) throw new IllegalArgumentException("bad value at " + start);
            return number;
        }

        private String string() {
            int start = i;
            expect('"');
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c < 0x20) throw new IllegalArgumentException("control character at " + i);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    if (e == 'u') {
                        Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("\"\\/bfnrt".indexOf(e) < 0) {
                        throw new IllegalArgumentException("bad escape at " + i);
                    }
                }
            }
            i++;
            return s.substring(start, i);
        }
    }
}
