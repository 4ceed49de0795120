/*
 * Stand-in, run on this machine, for the two servers the app talks to and that can't be had here:
 * the event platform's HTTP API under /api/VERSION/ (events, schedules, content bundles, maps,
 * surveys, favorites, questions, profile, registration, PIN sign-in, quickstart; the files that
 * event data links to under /files/) and the data
 * store under /data/COLLECTION (application id and API key headers, pages by offset and
 * pageSize). It loads its events and attendees from a data file (data.json beside this file),
 * keeps in memory what clients write, and builds an event's content bundle, a zip, from the
 * event's data when it is downloaded. A PIN it "sends" is printed to standard output, and so is
 * a line for each request (method, path, status). The chat server stand-in (ChatServer) is served
 * under /chat/ on the same port. Push is not served here.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves every request outside /chat/ through one synchronized handler, so requests run one at a
 * time over shared in-memory JSON, and routes each by its first path segment to the data store,
 * the API (the version segment is skipped) or the files; a Failure thrown anywhere becomes its
 * status code with its message as a JSON string, and any other runtime error becomes 500. PIN,
 * social and quickstart sign-ins each map a new UUID token to the attendee record itself, so
 * profile changes made with that token show in the attendees collection the data store serves. One
 * counter, started at the highest attendee id in the data, numbers both new attendees and
 * favorites. Lookups such as where compare fields as text.
 */
public final class StubServer {

    private final Gson gson = new Gson();

    private final SecureRandom random = new SecureRandom();

    private final HttpServer http;

    private final JsonObject data;

    private final JsonObject store;

    /**
     * The data store's collections by name: attendees, questions and likes.
     */
    private final Map<String, JsonArray> collections = new HashMap<>();

    private final JsonArray favorites = new JsonArray();

    private final Map<String, JsonObject> tokens = new HashMap<>();

    /**
     * The last PIN sent to each attendee, by attendee id.
     */
    private final Map<String, String> pins = new HashMap<>();

    private int lastId;

    public StubServer(File dataFile, int port) throws IOException {
        try (Reader reader = new FileReader(dataFile)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        store = data.getAsJsonObject("dataStore");
        collections.put(store.get("attendees").getAsString(), data.getAsJsonArray("attendees"));
        // Questions that others asked before the start may come with the data.
        collections.put(store.get("questions").getAsString(), data.has("questions") ? data.getAsJsonArray("questions") : new JsonArray());
        collections.put(store.get("likes").getAsString(), new JsonArray());
        for (final JsonElement attendee : attendees()) {
            lastId = Math.max(lastId, attendee.getAsJsonObject().get("id").getAsInt());
            // The organizers have sent each registered attendee an ID.
            if (attendee.getAsJsonObject().get("status").getAsString().equals("registered")) {
                sendPin(attendee.getAsJsonObject().get("id").getAsString());
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        final ChatServer chat = new ChatServer(http);
        // The platform makes a chat account for each registered attendee, so one may be written to
        // before its first login.
        for (final JsonElement attendee : attendees()) {
            if (attendee.getAsJsonObject().get("status").getAsString().equals("registered")) {
                chat.addUser(attendee.getAsJsonObject().get("id").getAsString());
            }
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Starts the server: java server.StubServer [PORT [DATA_FILE]], by default on 8080 with
     * stubs/server/data.json.
     */
    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        final StubServer server = new StubServer(dataFile, port);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService)http.getExecutor()).shutdownNow();
    }

    /**
     * The last PIN sent to the attendee, or null.
     */
    public synchronized String sentPin(String attendeeId) {
        return pins.get(attendeeId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final JsonElement body = exchange.getRequestMethod().equals("POST")
                ? new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                : JsonNull.INSTANCE;
        try {
            if (path[0].equals("data")) {
                dataStore(exchange, path, query, body);
            } else if (path[0].equals("api") && path.length > 2) {
                api(exchange, exchange.getRequestMethod() + " " + String.join("/", Arrays.copyOfRange(path, 2, path.length)),
                        query, body);
            } else if (path[0].equals("files") && path.length == 2 && data.getAsJsonObject("files").get(path[1]) instanceof JsonObject) {
                // A file given as an object is a zip of its entries: name, text.
                final byte[] zip = zip(data.getAsJsonObject("files").getAsJsonObject(path[1]));
                exchange.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5(zip)));
                send(exchange, 200, "application/zip", exchange.getRequestMethod().equals("HEAD") ? null : zip);
            } else if (path[0].equals("files") && path.length == 2 && data.getAsJsonObject("files").has(path[1])) {
                final String file = data.getAsJsonObject("files").get(path[1]).getAsString();
                // A PNG is kept in the data file as base64.
                send(exchange, 200, path[1].endsWith(".png") ? "image/png" : path[1].endsWith(".svg") ? "image/svg+xml" : "text/html",
                        path[1].endsWith(".png") ? Base64.getDecoder().decode(file) : file.getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Failure(404, "Not found");
            }
        } catch (Failure failure) {
            send(exchange, failure.code, "application/json", gson.toJson(failure.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", gson.toJson(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String route, Map<String, String> query, JsonElement body) throws IOException {
        final String[] parts = route.split("[ /]");
        if (route.equals("GET events")) {
            final JsonArray events = new JsonArray();
            for (final JsonElement event : data.getAsJsonArray("events")) {
                events.add(info(event.getAsJsonObject()));
            }
            json(exchange, events);
        } else if (route.matches("GET events/\\d+/schedule")) {
            json(exchange, absoluteFiles(event(parts[2]).getAsJsonObject("schedule")));
        } else if (route.matches("(GET|HEAD) events/\\d+/bundle\\.zip")) {
            final byte[] zip = bundle(event(parts[2]));
            exchange.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5(zip)));
            send(exchange, 200, "application/zip", parts[0].equals("HEAD") ? null : zip);
        } else if (route.matches("GET events/\\d+/surveys")) {
            final JsonArray surveys = new JsonArray();
            for (final JsonElement survey : event(parts[2]).getAsJsonArray("surveys")) {
                if (!query.containsKey("since") || Instant.parse(survey.getAsJsonObject().get("updatedAt").getAsString())
                        .isAfter(Instant.parse(query.get("since")))) {
                    surveys.add(survey);
                }
            }
            json(exchange, surveys);
        } else if (route.matches("GET events/\\d+/favorites/.+")) {
            json(exchange, where(favorites, "eventId", parts[2], "deviceId", parts[4]));
        } else if (route.matches("GET events/\\d+/quickstart")) {
            final JsonObject attendee = attendee(exchange);
            if (!attendee.get("eventId").getAsString().equals(query.get("eventId"))) {
                throw new Failure(403, "Token of another event");
            }
            json(exchange, attendee);
        } else if (route.matches("POST events/\\d+/attendees/.+/pin")) {
            json(exchange, pinStatus(parts[2], parts[4]));
        } else if (route.matches("POST events/\\d+/quickstart")) {
            json(exchange, quickSignIn(parts[2], attendee(exchange)));
        } else if (route.matches("POST events/\\d+/signin/social")) {
            json(exchange, signInSocial(parts[2], body.getAsJsonObject().get("email").getAsString()));
        } else if (route.matches("POST events/\\d+/signin")) {
            json(exchange, signIn(parts[2], body.getAsJsonObject().get("pin").getAsString()));
        } else if (route.matches("GET maps/.+/(global|indoor|infos)")) {
            final JsonObject map = data.getAsJsonObject("maps").getAsJsonObject(parts[2]);
            if (map == null) {
                throw new Failure(404, "No map " + parts[2]);
            }
            json(exchange, parts[3].equals("indoor") ? absoluteImages(map.getAsJsonArray("indoor")) : map.get(parts[3]));
        } else if (route.equals("POST favorites")) {
            json(exchange, favorites(body.getAsJsonObject()));
        } else if (route.equals("POST questions")) {
            json(exchange, questions(attendee(exchange), body.getAsJsonObject()));
        } else if (route.equals("GET profile")) {
            json(exchange, attendee(exchange));
        } else if (route.equals("POST profile")) {
            final JsonObject attendee = attendee(exchange);
            for (final Map.Entry<String, JsonElement> change : body.getAsJsonObject().entrySet()) {
                attendee.add(change.getKey(), change.getValue());
            }
            json(exchange, attendee);
        } else if (route.equals("POST profile/hide")) {
            attendee(exchange).addProperty("hidden", true);
            send(exchange, 204, "application/json", null);
        } else if (route.equals("POST registrations")) {
            json(exchange, register(body.getAsJsonObject()));
        } else {
            throw new Failure(404, "Not found");
        }
    }

    /**
     * GET reads the records whose fields equal the query's, a page at a time; POST adds a record
     * and gives it an objectId; DELETE /data/COLLECTION/ID removes the record of that objectId.
     */
    private void dataStore(HttpExchange exchange, String[] path, Map<String, String> query, JsonElement body) throws IOException {
        if (!store.get("applicationId").getAsString().equals(exchange.getRequestHeaders().getFirst("application-id"))
                || !store.get("apiKey").getAsString().equals(exchange.getRequestHeaders().getFirst("api-key"))) {
            throw new Failure(401, "Unknown application id or API key");
        }
        if (exchange.getRequestMethod().equals("DELETE") && path.length == 3 && collections.containsKey(path[1])) {
            if (!remove(collections.get(path[1]), "objectId", new JsonPrimitive(path[2]))) {
                throw new Failure(404, "No record " + path[2]);
            }
            send(exchange, 204, "application/json", null);
            return;
        }
        final JsonArray collection = path.length == 2 ? collections.get(path[1]) : null;
        if (collection == null) {
            throw new Failure(404, "No collection");
        }
        if (exchange.getRequestMethod().equals("POST")) {
            final JsonObject record = body.getAsJsonObject();
            record.addProperty("objectId", UUID.randomUUID().toString());
            collection.add(record);
            json(exchange, record);
            return;
        }
        final int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        final int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        JsonArray found = collection;
        for (final Map.Entry<String, String> filter : query.entrySet()) {
            if (!filter.getKey().equals("offset") && !filter.getKey().equals("pageSize")) {
                found = where(found, filter.getKey(), filter.getValue());
            }
        }
        final JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + pageSize); i++) {
            page.add(found.get(i));
        }
        json(exchange, page);
    }

    private JsonObject pinStatus(String eventId, String attendeeId) {
        final JsonObject status = new JsonObject();
        final JsonArray found = where(attendees(), "eventId", eventId, "id", attendeeId);
        if (found.size() == 0) {
            status.addProperty("status", "removed");
        } else if (!found.get(0).getAsJsonObject().get("status").getAsString().equals("registered")) {
            status.add("status", found.get(0).getAsJsonObject().get("status"));
        } else {
            sendPin(attendeeId);
            status.addProperty("status", "sent");
        }
        return status;
    }

    private void sendPin(String attendeeId) {
        final String pin = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        pins.put(attendeeId, pin);
        System.out.println("PIN " + pin + " sent to attendee " + attendeeId);
    }

    private JsonObject signIn(String eventId, String pin) {
        for (final JsonElement element : attendees()) {
            final JsonObject attendee = element.getAsJsonObject();
            if (attendee.get("eventId").getAsString().equals(eventId) && pin.equals(pins.get(attendee.get("id").getAsString()))) {
                final String token = UUID.randomUUID().toString();
                tokens.put(token, attendee);
                final JsonObject answer = new JsonObject();
                answer.add("id", attendee.get("id"));
                answer.add("status", attendee.get("status"));
                answer.addProperty("token", token);
                return answer;
            }
        }
        throw new Failure(401, "Wrong PIN");
    }

    /**
     * A social account signs in as the event's attendee with its email.
     */
    private JsonObject signInSocial(String eventId, String email) {
        for (final JsonElement element : attendees()) {
            final JsonObject attendee = element.getAsJsonObject();
            if (attendee.get("eventId").getAsString().equals(eventId) && attendee.has("email")
                    && email.equalsIgnoreCase(attendee.get("email").getAsString())) {
                final String token = UUID.randomUUID().toString();
                tokens.put(token, attendee);
                final JsonObject answer = new JsonObject();
                answer.add("id", attendee.get("id"));
                answer.add("status", attendee.get("status"));
                answer.addProperty("token", token);
                return answer;
            }
        }
        throw new Failure(401, "No attendee with this account");
    }

    /**
     * The attendee of another event joins this one with the same profile: as the attendee with
     * the same email when there is one, or as a new attendee, subject to premoderation.
     */
    private JsonObject quickSignIn(String eventId, JsonObject account) {
        JsonObject attendee = null;
        for (final JsonElement element : attendees()) {
            final JsonObject candidate = element.getAsJsonObject();
            // An email may be missing or null in the data.
            if (candidate.get("eventId").getAsString().equals(eventId) && account.get("email") instanceof JsonPrimitive
                    && candidate.get("email") instanceof JsonPrimitive
                    && account.get("email").getAsString().equalsIgnoreCase(candidate.get("email").getAsString())) {
                attendee = candidate;
            }
        }
        if (attendee == null) {
            final JsonObject event = event(eventId);
            attendee = account.deepCopy();
            attendee.addProperty("id", ++lastId);
            attendee.addProperty("eventId", Long.parseLong(eventId));
            attendee.addProperty("status", event.has("premoderation") && event.get("premoderation").getAsBoolean()
                    ? "premoderation" : "registered");
            attendees().add(attendee);
        }
        final String token = UUID.randomUUID().toString();
        tokens.put(token, attendee);
        final JsonObject answer = new JsonObject();
        answer.add("id", attendee.get("id"));
        answer.add("status", attendee.get("status"));
        answer.addProperty("token", token);
        return answer;
    }

    private JsonObject register(JsonObject request) {
        final JsonObject event = event(request.get("eventId").getAsString());
        final JsonObject attendee = request.deepCopy();
        attendee.addProperty("id", ++lastId);
        attendee.addProperty("status", event.has("premoderation") && event.get("premoderation").getAsBoolean()
                ? "premoderation" : "registered");
        attendees().add(attendee);
        if (attendee.get("status").getAsString().equals("registered")) {
            sendPin(attendee.get("id").getAsString());
        }
        final JsonObject answer = new JsonObject();
        answer.add("status", attendee.get("status"));
        answer.addProperty("attendeeId", attendee.get("id").getAsString());
        return answer;
    }

    /**
     * Each create is stored with a new server id, and each delete removes the favorite of that
     * id; the answer's items answer the request's, in order.
     */
    private JsonObject favorites(JsonObject request) {
        final JsonArray creates = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("creates")) {
            final JsonObject create = element.getAsJsonObject();
            final JsonObject favorite = new JsonObject();
            favorite.addProperty("remoteId", "f" + (++lastId));
            favorite.add("eventId", create.get("eventId"));
            favorite.add("entityId", create.get("entityId"));
            favorite.addProperty("entityType", create.get("type").getAsString().toUpperCase(Locale.ROOT));
            favorite.add("deviceId", create.get("userId"));
            favorites.add(favorite);
            creates.add(id("id", favorite.get("remoteId")));
        }
        final JsonArray deletes = new JsonArray();
        for (final JsonElement delete : request.getAsJsonArray("deletes")) {
            final JsonElement id = delete.getAsJsonObject().get("id");
            deletes.add(id("id", remove(favorites, "remoteId", id) ? id : JsonNull.INSTANCE));
        }
        return operations(creates, deletes);
    }

    /**
     * Questions go to the data store's questions collection, in the event of the asking attendee.
     */
    private JsonObject questions(JsonObject author, JsonObject request) {
        final String name = store.get("questions").getAsString();
        final JsonObject event = event(author.get("eventId").getAsString());
        final JsonArray creates = new JsonArray();
        for (final JsonElement element : request.getAsJsonArray("creates")) {
            final JsonObject create = element.getAsJsonObject();
            final String id = UUID.randomUUID().toString();
            final JsonObject question = new JsonObject();
            question.addProperty("objectId", id);
            question.addProperty("serverId", id);
            question.addProperty("remoteUrl", "/data/" + name + "/" + id);
            question.add("eventId", author.get("eventId"));
            question.add("sessionId", create.get("sessionId"));
            question.add("text", create.get("text"));
            question.add("createdAt", create.get("date"));
            question.add("authorId", author.get("id"));
            question.addProperty("authorName", author.get("firstName").getAsString() + " " + author.get("lastName").getAsString());
            question.add("authorCompany", author.get("company"));
            question.addProperty("approved", !questionsPremoderated(event));
            question.add("deviceId", create.get("deviceId"));
            collections.get(name).add(question);
            final JsonObject created = id("serverId", question.get("serverId"));
            created.addProperty("status", "success");
            created.add("remoteUrl", question.get("remoteUrl"));
            creates.add(created);
        }
        final JsonArray deletes = new JsonArray();
        for (final JsonElement delete : request.getAsJsonArray("deletes")) {
            final JsonElement id = delete.getAsJsonObject().get("id");
            remove(collections.get(name), "serverId", id);
            deletes.add(id("serverId", id));
        }
        return operations(creates, deletes);
    }

    /**
     * Whether the event's questions wait for approval: its settings' questions settings say so,
     * as the app reads them.
     */
    private static boolean questionsPremoderated(JsonObject event) {
        final JsonObject settings = event.getAsJsonObject("settings").getAsJsonObject("settings");
        final JsonObject questions = settings != null ? settings.getAsJsonObject("questions") : null;
        return questions != null && questions.has("premoderation") && questions.get("premoderation").getAsBoolean();
    }

    /**
     * The zip of the event's data: event.json with its information and schedule.json. Entries
     * carry a fixed time, so the same data gives the same bytes and checksum.
     */
    private byte[] bundle(JsonObject event) throws IOException {
        final JsonObject files = new JsonObject();
        files.addProperty("event.json", gson.toJson(absoluteLogos(info(event))));
        files.addProperty("schedule.json", gson.toJson(event.get("schedule")));
        return zip(files);
    }

    /**
     * A zip of the entries: name, text.
     */
    private static byte[] zip(JsonObject files) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (final Map.Entry<String, JsonElement> file : files.entrySet()) {
                final ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private JsonArray attendees() {
        return collections.get(store.get("attendees").getAsString());
    }

    private JsonObject attendee(HttpExchange exchange) {
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        final JsonObject attendee = authorization != null ? tokens.get(authorization.replaceFirst("^Bearer ", "")) : null;
        if (attendee == null) {
            throw new Failure(401, "Unknown token");
        }
        return attendee;
    }

    private JsonObject event(String eventId) {
        final JsonArray found = where(data.getAsJsonArray("events"), "eventId", eventId);
        if (found.size() == 0) {
            throw new Failure(404, "No event " + eventId);
        }
        return found.get(0).getAsJsonObject();
    }

    /**
     * The schedule with its advertisement images and its locations' maps under /files/ named by
     * full URLs on this server, as the app downloads them as they are.
     */
    private JsonObject absoluteFiles(JsonObject schedule) {
        final JsonObject copy = schedule.deepCopy();
        for (final JsonElement advertisement : copy.getAsJsonArray("advertisements")) {
            for (final String field : new String[]{"imageUrl", "iconUrl"}) {
                absolute(advertisement.getAsJsonObject(), field);
            }
        }
        for (final JsonElement location : copy.getAsJsonArray("locations")) {
            absolute(location.getAsJsonObject(), "mapUrl");
        }
        return copy;
    }

    /**
     * The indoor maps with their floor plan images named by full URLs on this server, as the app
     * downloads them as they are.
     */
    private JsonArray absoluteImages(JsonArray maps) {
        final JsonArray copy = maps.deepCopy();
        for (final JsonElement map : copy) {
            absolute(map.getAsJsonObject(), "imageUrl");
        }
        return copy;
    }

    /**
     * The event's information with the images of its branding's menu logos named the same way.
     */
    private JsonObject absoluteLogos(JsonObject info) {
        final JsonObject settings = info.getAsJsonObject("settings");
        final JsonObject branding = settings != null ? settings.getAsJsonObject("branding") : null;
        for (final String logo : new String[]{"topMenuLogo", "bottomMenuLogo"}) {
            if (branding != null && branding.get(logo) instanceof JsonObject) {
                absolute(branding.getAsJsonObject(logo), "image");
            }
        }
        return info;
    }

    /**
     * The event without its schedule and surveys; its ticket page and its components' pages under
     * /files/ named by full URLs on this server, as the app loads them as they are.
     */
    private JsonObject info(JsonObject event) {
        final JsonObject info = event.deepCopy();
        info.remove("schedule");
        info.remove("surveys");
        absolute(info, "ticketUrl");
        for (final JsonElement component : info.getAsJsonObject("settings").getAsJsonArray("components")) {
            if (component.getAsJsonObject().has("settings")) {
                absolute(component.getAsJsonObject().getAsJsonObject("settings"), "url");
            }
        }
        return info;
    }

    private void absolute(JsonObject object, String field) {
        final JsonElement url = object.get(field);
        if (url != null && !url.isJsonNull() && url.getAsString().startsWith("/")) {
            object.addProperty(field, "http://127.0.0.1:" + getPort() + url.getAsString());
        }
    }

    /**
     * The records whose fields, read as text, equal the given values: field, value, field, value.
     */
    private static JsonArray where(JsonArray records, String... fieldsAndValues) {
        final JsonArray found = new JsonArray();
        for (final JsonElement record : records) {
            boolean matches = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                final JsonElement value = record.getAsJsonObject().get(fieldsAndValues[i]);
                matches &= value != null && !value.isJsonNull() && value.getAsString().equals(fieldsAndValues[i + 1]);
            }
            if (matches) {
                found.add(record);
            }
        }
        return found;
    }

    private static boolean remove(JsonArray records, String field, JsonElement id) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAsJsonObject().get(field).equals(id)) {
                records.remove(i);
                return true;
            }
        }
        return false;
    }

    private static JsonObject id(String field, JsonElement id) {
        final JsonObject answer = new JsonObject();
        answer.add(field, id);
        return answer;
    }

    private static JsonObject operations(JsonArray creates, JsonArray deletes) {
        final JsonObject answer = new JsonObject();
        answer.add("creates", creates);
        answer.add("deletes", deletes);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (final String pair : rawQuery.split("&")) {
                final String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void json(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A null body sends the headers alone.
     */
    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * An error answer: its code and message.
     */
    private static final class Failure extends RuntimeException {

        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
