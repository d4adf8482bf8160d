/*
 * Stands in for the video-on-demand service (JSON API, web pages, pictures, media), which cannot
 * be reached here. Runs on loopback with the data in data.json.
 */
package vodservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Keeps sessions and rentals in memory, so each instance starts with no rentals. */
public final class VodServer {

    private static final Gson GSON = new Gson();
    /** The app parses expiries with Joda's "yyyy-MM-dd HH:mm:ssZ", i.e. an offset like +0100. */
    private static final DateTimeFormatter EXPIRY_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssxx").withZone(ZoneId.systemDefault());
    /** Data keys that are the server's business, not part of the app's Movie. */
    private static final String[] PRIVATE_KEYS = {"rental_hours", "link_code", "license", "subtitles", "audio"};
    private static final Pattern VIDEO = Pattern.compile("/me/videos/([^/]+)(/stream)?");
    private static final Pattern PICTURE =
            Pattern.compile("/img/content/content-(\\d+)/(poster_\\d+_\\d+|cover_1280_720)\\.jpg");
    private static final Pattern MEDIA = Pattern.compile("/media/([^/_]+)(?:_(\\w+))?\\.(mlv|srt)");

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Catalog mData;
    private final byte[] mPlaceholder;
    private final Map<String, Account> mSessions = new HashMap<>();
    private final List<String> mCollected = new CopyOnWriteArrayList<>();

    /** The data file's shape. */
    private static final class Catalog {
        @SerializedName("ga_id")
        String gaId;
        List<Account> accounts;
        List<JsonObject> movies;
    }

    private static final class Account {
        String email;
        String password;
        @SerializedName("access_token")
        String accessToken;
        /** Filled only through the link page, never emptied: purchases stay in force. */
        transient List<Rental> rentals;
    }

    /**
     * A movie linked to an account: it can be watched until the end of its rental period, and
     * within 48 hours of its first play, whichever comes first.
     */
    private static final class Rental {
        final JsonObject movie;
        final Instant linkedAt = Instant.now();
        Instant firstPlay;

        Rental(JsonObject movie) {
            this.movie = movie;
        }

        Instant expiry() {
            Instant end = linkedAt.plus(Duration.ofHours(movie.get("rental_hours").getAsLong()));
            if (firstPlay != null && firstPlay.plus(Duration.ofHours(48)).isBefore(end)) {
                return firstPlay.plus(Duration.ofHours(48));
            }
            return end;
        }
    }

    private VodServer(int port) throws IOException {
        try (InputStream data = VodServer.class.getResourceAsStream("/vodservice/data.json");
             InputStream picture = VodServer.class.getResourceAsStream("/vodservice/placeholder.jpg")) {
            mData = GSON.fromJson(new InputStreamReader(data, StandardCharsets.UTF_8), Catalog.class);
            mPlaceholder = picture.readAllBytes();
        }
        for (Account account : mData.accounts) {
            account.rentals = new ArrayList<>();
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static VodServer start(int port) throws IOException {
        return new VodServer(port);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The bodies posted to /collect by the page-tag SDK, in arrival order. */
    public List<String> collected() {
        return new ArrayList<>(mCollected);
    }

    public static void main(String[] args) throws IOException {
        VodServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    /** Media and pictures are served outside the lock so a download does not hold up API calls. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path);
            } else if (path.startsWith("/img/")) {
                servePicture(exchange, path);
            } else {
                synchronized (this) {
                    route(exchange, exchange.getRequestMethod(), path);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path) throws IOException {
        switch (method + " " + path) {
            case "GET /config":
                JsonObject config = new JsonObject();
                config.addProperty("host", host(exchange));
                config.addProperty("ga_id", mData.gaId);
                JsonArray configs = new JsonArray();
                configs.add(config);
                sendJson(exchange, 200, configs);
                return;
            case "POST /me":
                openSession(exchange);
                return;
            case "POST /collect":
                mCollected.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(204, -1);
                return;
            case "GET /login":
                sendPage(exchange, "Connexion", loginForm(""));
                return;
            case "POST /login":
                logIn(exchange);
                return;
            case "GET /account/link":
            case "POST /account/link":
                linkMovie(exchange, method);
                return;
            case "GET /cgu":
                sendPage(exchange, "Conditions générales", "<p>Films loués réservés à un usage privé.</p>");
                return;
            case "GET /aide":
                sendPage(exchange, "Aide", "<p>Ajoutez un film avec le code reçu lors de votre achat.</p>");
                return;
            default:
                break;
        }
        if (path.startsWith("/me/")) {
            callAccount(exchange, method, path);
        } else {
            sendSimple(exchange, 404, "Page introuvable.");
        }
    }

    private void openSession(HttpExchange exchange) throws IOException {
        Account account = accountWhere(form(exchange).get("access_token"), null);
        if (account == null) {
            sendSimple(exchange, 400, "Identifiant ou mot de passe incorrect.");
            return;
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(sessionId, account);
        exchange.getResponseHeaders().add("Set-Cookie", "api=" + sessionId + "; Path=/");
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("sessionId", sessionId);
        sendJson(exchange, 200, body);
    }

    /** The /me/... calls, all behind the session cookie. */
    private void callAccount(HttpExchange exchange, String method, String path) throws IOException {
        String sessionId = sessionId(exchange);
        if (sessionId == null) {
            sendSimple(exchange, 403, "Votre session a expiré, veuillez vous reconnecter.");
            return;
        }
        Account account = mSessions.get(sessionId);
        Matcher video = VIDEO.matcher(path);
        if (method.equals("DELETE") && path.equals("/me/session")) {
            mSessions.remove(sessionId);
            sendSimple(exchange, 200, "Vous êtes déconnecté.");
        } else if (method.equals("POST") && path.equals("/me/password")) {
            // The reply says a reset e-mail was sent, but this stub sends none; only whether some
            // account has that address decides between 200 and 400.
            boolean known = accountWhere(null, form(exchange).get("email")) != null;
            sendSimple(exchange, known ? 200 : 400, known
                    ? "Un e-mail pour changer votre mot de passe vous a été envoyé."
                    : "Aucun compte ne correspond à cette adresse e-mail.");
        } else if (method.equals("GET") && path.equals("/me/videos")) {
            JsonArray movies = new JsonArray();
            for (Rental rental : account.rentals) {
                movies.add(toMovie(rental));
            }
            JsonObject body = new JsonObject();
            body.add("movies", movies);
            sendJson(exchange, 200, body);
        } else if (video.matches()) {
            Rental rental = rentalOf(account, video.group(1));
            if (rental == null) {
                sendSimple(exchange, 404, "Ce film ne fait pas partie de vos locations.");
            } else if (video.group(2) == null) {
                sendJson(exchange, 200, content(rental.movie, "http://" + host(exchange)));
            } else {
                if (rental.firstPlay == null) {
                    rental.firstPlay = Instant.now();
                }
                sendSimple(exchange, 200, "Lecture enregistrée.");
            }
        } else {
            sendSimple(exchange, 404, "Service introuvable.");
        }
    }

    private void logIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        Account account = accountWhere(null, form.get("email"));
        if (account == null || !account.password.equals(form.get("password"))) {
            sendPage(exchange, "Connexion", loginForm("<p class=\"erreur\">E-mail ou mot de passe incorrect.</p>"));
            return;
        }
        sendPage(exchange, "Connexion", "<p>Connexion réussie.</p>"
                + "<script>activity.processAuth('" + account.accessToken + "');</script>");
    }

    /** The link page: a valid code adds its movie to the session's account, linked now. */
    private void linkMovie(HttpExchange exchange, String method) throws IOException {
        String sessionId = sessionId(exchange);
        if (sessionId == null) {
            sendPage(exchange, "Ajouter un film", "<p>Veuillez vous connecter pour ajouter un film.</p>");
            return;
        }
        String error = "";
        if (method.equals("POST")) {
            String code = form(exchange).get("code");
            for (JsonObject movie : mData.movies) {
                if (movie.get("link_code").getAsString().equals(code)) {
                    Account account = mSessions.get(sessionId);
                    String movieId = movie.get("id").getAsString();
                    if (rentalOf(account, movieId) == null) {
                        account.rentals.add(new Rental(movie));
                    }
                    sendPage(exchange, "Ajouter un film", "<p>Le film a été ajouté à votre compte.</p>"
                            + "<script>activity.processAuth('" + movieId + "');</script>");
                    return;
                }
            }
            error = "<p class=\"erreur\">Ce code n'est pas valable.</p>";
        }
        sendPage(exchange, "Ajouter un film", error
                + "<form method=\"post\" action=\"/account/link\">"
                + "<input name=\"code\" placeholder=\"Code du film\"> <button type=\"submit\">Ajouter</button></form>");
    }

    private void servePicture(HttpExchange exchange, String path) throws IOException {
        Matcher picture = PICTURE.matcher(path);
        if (!picture.matches() || movieWhere("movie_id", picture.group(1)) == null) {
            sendSimple(exchange, 404, "Image introuvable.");
            return;
        }
        // Every poster or cover path that names a listed movie_id gets the same placeholder JPEG,
        // whatever movie or picture size it names, so the picture never shows the movie itself.
        send(exchange, 200, "image/jpeg", mPlaceholder);
    }

    /** Movie bytes are made up on the fly; a "Range: bytes=<from>-" header resumes a download. */
    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        Matcher media = MEDIA.matcher(path);
        JsonObject movie = media.matches() ? movieWhere("id", media.group(1)) : null;
        if (movie == null) {
            sendSimple(exchange, 404, "Fichier introuvable.");
            return;
        }
        if (media.group(3).equals("srt")) {
            // The subtitle file is always two fixed cues holding no real dialogue: the movie's
            // title, then the part of the path after the underscore in brackets; a path ending
            // "_fr.srt" gives a second cue of "(fr)".
            String subtitles = "1\n00:00:01,000 --> 00:00:04,000\n" + movie.get("title").getAsString()
                    + "\n\n2\n00:00:05,000 --> 00:00:08,000\n(" + media.group(2) + ")\n";
            send(exchange, 200, "application/x-subrip; charset=utf-8", subtitles.getBytes(StandardCharsets.UTF_8));
            return;
        }
        long size = movie.get("mp4_filesize").getAsLong();
        long from = 0;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            status = 206;
            if (from >= size) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(status, size - from);
        OutputStream body = exchange.getResponseBody();
        byte[] chunk = new byte[65536];
        for (long position = from; position < size; ) {
            int length = (int) Math.min(chunk.length, size - position);
            for (int index = 0; index < length; index++) {
                // The movie bytes are not video: each byte is its absolute offset modulo 251
                // (offset 300 gives 49), so a download resumed with Range carries on the same
                // sequence a full one would have sent.
                chunk[index] = (byte) ((position + index) % 251);
            }
            body.write(chunk, 0, length);
            position += length;
        }
    }

    private JsonObject toMovie(Rental rental) {
        JsonObject movie = rental.movie.deepCopy();
        for (String key : PRIVATE_KEYS) {
            movie.remove(key);
        }
        movie.addProperty("expires", EXPIRY_FORMAT.format(rental.expiry()));
        return movie;
    }

    /** The VideoContent: the same file and licence serve streaming and download. */
    private static JsonObject content(JsonObject movie, String base) {
        String prefix = base + "/media/" + movie.get("id").getAsString();
        JsonObject file = new JsonObject();
        file.addProperty("movie", prefix + ".mlv");
        file.addProperty("license", movie.get("license").getAsString());
        JsonObject subtitles = new JsonObject();
        for (Map.Entry<String, JsonElement> language : movie.getAsJsonObject("subtitles").entrySet()) {
            subtitles.addProperty(language.getKey(), prefix + "_" + language.getValue().getAsString() + ".srt");
        }
        JsonObject content = new JsonObject();
        content.add("stream", file);
        content.add("est", file);
        content.add("subtitles", subtitles);
        content.add("audio", movie.get("audio"));
        return content;
    }

    private Account accountWhere(String token, String email) {
        for (Account account : mData.accounts) {
            if (account.accessToken.equals(token) || account.email.equals(email)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject movieWhere(String key, String value) {
        for (JsonObject movie : mData.movies) {
            if (movie.get(key).getAsString().equals(value)) {
                return movie;
            }
        }
        return null;
    }

    private static Rental rentalOf(Account account, String movieId) {
        for (Rental rental : account.rentals) {
            if (rental.movie.get("id").getAsString().equals(movieId)) {
                return rental;
            }
        }
        return null;
    }

    /** The live session named by the Cookie header's "api=<id>" pair (the one Set-Cookie gave), or null. */
    private String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String candidate = part.trim();
                if (candidate.startsWith("api=") && mSessions.containsKey(candidate.substring(4))) {
                    return candidate.substring(4);
                }
            }
        }
        return null;
    }

    /** The Host the client used, so handed-out URLs reach this server however it was addressed. */
    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + port();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String loginForm(String error) {
        return error + "<form method=\"post\" action=\"/login\">"
                + "<p><input type=\"email\" name=\"email\" placeholder=\"E-mail\"></p>"
                + "<p><input type=\"password\" name=\"password\" placeholder=\"Mot de passe\"></p>"
                + "<p><button type=\"submit\">Se connecter</button></p></form>";
    }

    private static void sendPage(HttpExchange exchange, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendSimple(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject simple = new JsonObject();
        simple.addProperty("code", code);
        simple.addProperty("message", message);
        sendJson(exchange, code, simple);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
