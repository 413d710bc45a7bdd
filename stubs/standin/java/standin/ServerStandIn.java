/*
 * Stand-in for the app's REST server (the one ApiManager talks to), JDK only. It keeps accounts,
 * persons, photos, auth codes and the activity, sleep and heart days in memory, saves them to the
 * JSON state file named on its command line after each change and reads that file at start (a
 * file written by hand seeds it). Auth codes are printed on the console, as no mail can be sent.
 * It also accepts Bugsnag reports at POST /bugsnag and prints them.
 *
 * Run: java standin.ServerStandIn [port, default 18080] [state file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

public class ServerStandIn {
    // Posted details are [hour, minute, (second,) value...]; they are served as {"date": time, name: value...}
    private static final Map<String, String[]> DETAILS = Map.of(
            "activity", new String[] {"steps", "calories", "distance", "aerobic_steps"},
            "sleep", new String[] {"quality"},
            "cardio", new String[] {"rate"});

    private static volatile HttpServer server;
    private static File stateFile;
    // {"accounts": {email: {"password", "token", "auth_code", "person", "activity", "sleep", "cardio"}}, "photos": {url: base64}}
    private static Map<String, Object> state;
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? new File(args[1]) : null);
        System.out.println("Server stand-in listening on http://127.0.0.1:" + port);
    }

    /** Starts the server (port 0 picks a free one) and returns its port. */
    public static synchronized int start(int port, File file) throws IOException {
        stateFile = file;
        state = file != null && file.exists() ? map(parse(Files.readString(file.toPath()))) : new LinkedHashMap<>();
        state.putIfAbsent("accounts", new LinkedHashMap<>());
        state.putIfAbsent("photos", new LinkedHashMap<>());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ServerStandIn::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        // Not under the lock: stop waits for a request in progress, which needs it.
        HttpServer running = server;
        server = null;
        if (running != null) running.stop(0);
    }

    /** The last auth code sent to this email, as its owner reads it on the console. */
    public static synchronized String authCode(String email) {
        Map<String, Object> account = map(map(state.get("accounts")).get(email));
        return account == null ? null : (String) account.get("auth_code");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (ServerStandIn.class) {
                answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getQuery(), exchange.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = Map.of(refusal.key, refusal.text);
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("error", "Bad request: " + e);
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/jpeg" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object answer(String request, String query, String token, byte[] bytes) throws IOException {
        Map<String, Object> accounts = map(state.get("accounts"));
        Map<String, Object> photos = map(state.get("photos"));
        if (request.startsWith("GET /uploads/")) {
            String photo = (String) photos.get(request.substring("GET /uploads".length()));
            if (photo == null) throw new Refusal(404, "error", "No such file");
            return Base64.getDecoder().decode(photo);
        }
        // Any payload is accepted without checking its API key, and nothing is kept: only the
        // error class and message of each event's first exception, plus the event's user, are
        // printed. Bugsnag instead rejects reports with an unknown key and stores whole events.
        if (request.startsWith("POST /bugsnag")) {
            for (Object event : (List<?>) map(parse(new String(bytes, StandardCharsets.UTF_8))).get("events")) {
                Map<String, Object> exception = map(((List<?>) map(event).get("exceptions")).get(0));
                System.out.println("Bugsnag report: " + exception.get("errorClass") + ": " + exception.get("message")
                        + ", user " + map(event).get("user"));
            }
            return Map.of();
        }
        Map<String, Object> body = request.startsWith("POST") && !request.equals("POST /photo")
                ? map(parse(new String(bytes, StandardCharsets.UTF_8))) : null;
        String email = body == null ? null : (String) body.get("email");
        Map<String, Object> account = email == null ? null : map(accounts.get(email));
        switch (request) {
            case "POST /register":
                if (account != null) throw new Refusal(400, "error", "This email is already registered");
                account = new LinkedHashMap<>();
                account.put("password", body.get("password"));
                account.put("token", UUID.randomUUID().toString());
                account.put("person", new LinkedHashMap<>(Map.of("name", email.split("@")[0], "gender", 1L,
                        "birth_day", "1990-01-01", "weight", 70000L, "height", 1700L, "step_length", 700L, "goal", 10000L)));
                accounts.put(email, account);
                save();
                return Map.of("accessToken", account.get("token"));
            case "POST /login":
                if (account == null || !account.get("password").equals(body.get("password")))
                    throw new Refusal(400, "code", "datos_no_validos");
                if (account.putIfAbsent("token", UUID.randomUUID().toString()) == null) save();
                return Map.of("accessToken", account.get("token"));
            case "POST /auth_code":
                if (account == null) throw new Refusal(400, "error", "No account has this email");
                account.put("auth_code", String.format("%06d", random.nextInt(1000000)));
                save();
                System.out.println("Auth code for " + email + ": " + account.get("auth_code"));
                return Map.of();
            case "POST /password":
                if (account == null || account.get("auth_code") == null || !account.get("auth_code").equals(body.get("auth_code")))
                    throw new Refusal(400, "error", "The authentication code is not valid");
                account.put("password", body.get("password"));
                account.remove("auth_code");
                save();
                return Map.of();
        }

        // The other requests belong to the account that holds the access token
        account = null;
        for (Object each : accounts.values())
            if (token != null && token.equals(map(each).get("token"))) account = map(each);
        if (account == null) throw new Refusal(403, "code", "sesion_no_valida");
        Map<String, Object> person = map(account.get("person"));
        String kind = request.substring(request.indexOf('/') + 1).replace("/year", "");
        switch (request) {
            case "GET /person":
                return person;
            case "POST /person":
                person.putAll(body);
                save();
                return person;
            case "POST /photo":
                String url = "/" + UUID.randomUUID() + ".jpg";
                photos.remove(person.get("photo_url"));
                photos.put(url, Base64.getEncoder().encodeToString(bytes));
                person.put("photo_url", url);
                save();
                return Map.of("photo_url", url);
        }
        if (!DETAILS.containsKey(kind)) throw new Refusal(404, "error", "Unknown request");
        account.putIfAbsent(kind, new LinkedHashMap<>());
        Map<String, Object> days = map(account.get(kind));
        if (request.endsWith("/year")) {
            // The dates of the last year
            String from = LocalDate.now().minusYears(1).toString();
            TreeSet<String> dates = new TreeSet<>(days.keySet());
            return Map.of("dates", new ArrayList<>(dates.tailSet(from)));
        }
        if (request.startsWith("GET")) {
            Object day = query == null ? null : days.get(query.replace("date=", ""));
            if (day == null) throw new Refusal(404, "error", "No data for that day");
            return day;
        }
        String[] names = DETAILS.get(kind);
        int timeFields = kind.equals("cardio") ? 3 : 2;
        List<Object> details = new ArrayList<>();
        for (Object each : (List<?>) body.getOrDefault("details", List.of())) {
            List<?> values = (List<?>) each;
            Map<String, Object> detail = new LinkedHashMap<>();
            String time = String.format("%02d:%02d", values.get(0), values.get(1));
            detail.put("date", timeFields == 3 ? time + String.format(":%02d", values.get(2)) : time);
            for (int i = 0; i < names.length; i++) detail.put(names[i], values.get(timeFields + i));
            details.add(detail);
        }
        body.put("details", details);
        days.put((String) body.get("date"), body);
        save();
        return Map.of();
    }

    private static void save() throws IOException {
        if (stateFile != null) Files.writeString(stateFile.toPath(), write(state));
    }

    private static class Refusal extends RuntimeException {
        final int status;
        final String key, text;

        Refusal(int status, String key, String text) {
            this.status = status;
            this.key = key;
            this.text = text;
        }
    }

    // JSON /////////////////////////////////
    // Objects are LinkedHashMaps, arrays ArrayLists, numbers Longs or Doubles

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private static Object parse(String text) {
        return value(text, new int[] {0});
    }

    private static Object value(String s, int[] at) {
        skipSpace(s, at);
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> object = new LinkedHashMap<>();
            List<Object> array = new ArrayList<>();
            at[0]++;
            skipSpace(s, at);
            if (s.charAt(at[0]) == (c == '{' ? '}' : ']')) {
                at[0]++;
            } else {
                do {
                    if (c == '[') {
                        array.add(value(s, at));
                    } else {
                        String key = (String) value(s, at);
                        skipSpace(s, at);
                        at[0]++; // ':'
                        object.put(key, value(s, at));
                    }
                    skipSpace(s, at);
                } while (s.charAt(at[0]++) == ',');
            }
            return c == '{' ? object : array;
        }
        if (c == '"') {
            StringBuilder string = new StringBuilder();
            at[0]++;
            while ((c = s.charAt(at[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                        at[0] += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                string.append(c);
            }
            return string.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        if (word.equals("null")) return null;
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
    }

    private static void skipSpace(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    private static String write(Object value) {
        StringBuilder json = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                json.append(json.length() == 0 ? "{" : ",").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
            return json.length() == 0 ? "{}" : json.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) json.append(json.length() == 0 ? "[" : ",").append(write(item));
            return json.length() == 0 ? "[]" : json.append(']').toString();
        }
        if (!(value instanceof String)) return String.valueOf(value);
        json.append('"');
        for (char c : ((String) value).toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c < ' ') json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        return json.append('"').toString();
    }
}
