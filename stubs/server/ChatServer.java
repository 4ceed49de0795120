/*
 * The chat part of the server stand-in: a loopback chat server for the rocketchat client
 * stand-in, since the real chat server cannot be had here. It keeps users, direct rooms and
 * messages in memory and passes a message that one user sends to the other members of the room.
 * Calls are JSON posts; a session waits with a long poll for the rooms it is added to and the
 * messages sent to it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Users log in with their name and the lower-case hex MD5 of it; a user is known from the first
 * login on, or from the start when the platform gave it an account (addUser). A direct room's id is the two user names, sorted and joined.
 */
public final class ChatServer implements Closeable {

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Set<String> users = new HashSet<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    /**
     * Starts listening on a free loopback port.
     */
    public ChatServer() throws IOException {
        this(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        http.setExecutor(executor);
        http.start();
    }

    /**
     * Serves /chat/ on a server that another part starts; that server needs an executor of many
     * threads, since polls wait.
     */
    public ChatServer(final HttpServer http) {
        this.http = http;
        http.createContext("/chat/", this::handle);
    }

    /**
     * Makes a user known before its first login, as the platform makes a chat account for each
     * registered attendee.
     */
    public synchronized void addUser(final String user) {
        users.add(user);
    }

    /**
     * Scheme, host and port of the server, as the chat client is given it.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestURI().getPath().substring("/chat/".length());
        int code = 200;
        Object reply;
        JsonObject request = null;
        try {
            request = gson.fromJson(read(exchange.getRequestBody()), JsonObject.class);
            reply = call(method, request);
        } catch (final ChatError e) {
            code = 400;
            final JsonObject error = new JsonObject();
            error.addProperty("errorType", e.type);
            error.addProperty("error", e.getMessage());
            reply = error;
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            reply = new JsonObject();
        }
        final byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        synchronized (this) {
            // How many rooms and messages the caller's session was handed so far, so that its
            // client gives this reply after its poll has passed them on, as one socket would.
            final Session session = request != null && request.has("session")
                    ? sessions.get(request.get("session").getAsString()) : null;
            if (session != null) {
                exchange.getResponseHeaders().set("X-Events", String.valueOf(session.queued));
            }
        }
        exchange.sendResponseHeaders(code, body.length);
        if (!"poll".equals(method)) {
            System.out.println("POST " + exchange.getRequestURI().getPath() + " -> " + code);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object call(final String method, final JsonObject request) throws ChatError, InterruptedException {
        if ("connect".equals(method)) {
            return connect();
        }
        final Session session = session(request);
        if ("poll".equals(method)) {
            return poll(session, request.get("wait").getAsLong());
        }
        synchronized (this) {
            switch (method) {
                case "login":
                    return login(session, request.get("user").getAsString(), request.get("password").getAsString());
                case "disconnect":
                    sessions.values().remove(session);
                    return new JsonObject();
                default:
                    break;
            }
            if (session.user == null) {
                throw new ChatError("error-not-authorized", "Log in first");
            }
            switch (method) {
                case "createDirectMessage":
                    return createDirectMessage(session.user, request.get("username").getAsString());
                case "sendMessage":
                    return sendMessage(session.user, request.get("rid").getAsString(), request.get("msg").getAsString());
                case "readMessages":
                    room(session.user, request.get("rid").getAsString()).unread.put(session.user, 0);
                    return new JsonObject();
                case "rooms":
                    return rooms(session.user);
                case "history":
                    return history(session.user, request.get("rid").getAsString(), request.get("since").getAsLong());
                default:
                    throw new ChatError("error-method-not-found", "Unknown method " + method);
            }
        }
    }

    private synchronized Map<String, String> connect() {
        final Session session = new Session();
        sessions.put(session.id, session);
        final Map<String, String> reply = new HashMap<>();
        reply.put("session", session.id);
        return reply;
    }

    private synchronized Session session(final JsonObject request) throws ChatError {
        final Session session = sessions.get(request.get("session").getAsString());
        if (session == null) {
            throw new ChatError("error-invalid-session", "Unknown session");
        }
        return session;
    }

    private Map<String, String> login(final Session session, final String user, final String password) throws ChatError {
        if (!md5(user).equals(password)) {
            throw new ChatError("error-invalid-credentials", "Wrong password for " + user);
        }
        users.add(user);
        session.user = user;
        final Map<String, String> reply = new HashMap<>();
        reply.put("userId", user);
        reply.put("token", session.id);
        return reply;
    }

    private Map<String, String> createDirectMessage(final String user, final String other) throws ChatError {
        if (!users.contains(other) || other.equals(user)) {
            throw new ChatError("error-invalid-user", "Invalid user " + other);
        }
        final String[] names = {user, other};
        Arrays.sort(names);
        final String rid = names[0] + names[1];
        if (!rooms.containsKey(rid)) {
            rooms.put(rid, new Room(rid, Arrays.asList(names)));
        }
        final Room room = rooms.get(rid);
        for (final Session session : sessions.values()) {
            if (room.usernames.contains(session.user)) {
                final Event event = new Event();
                event.room = view(room, session.user);
                session.add(event);
            }
        }
        final Map<String, String> reply = new HashMap<>();
        reply.put("rid", rid);
        return reply;
    }

    private Message sendMessage(final String user, final String rid, final String text) throws ChatError {
        final Room room = room(user, rid);
        final Message message = new Message();
        message._id = UUID.randomUUID().toString();
        message.rid = rid;
        message.msg = text;
        message.ts = Math.max(System.currentTimeMillis(), room.lastTs() + 1);
        message.u = user;
        room.messages.add(message);

        for (final String member : room.usernames) {
            if (!member.equals(user)) {
                room.unread.merge(member, 1, Integer::sum);
            }
        }
        for (final Session session : sessions.values()) {
            if (session.user != null && !session.user.equals(user) && room.usernames.contains(session.user)) {
                final Event event = new Event();
                event.message = message;
                session.add(event);
            }
        }
        return message;
    }

    private List<RoomView> rooms(final String user) {
        final List<RoomView> reply = new ArrayList<>();
        for (final Room room : rooms.values()) {
            if (room.usernames.contains(user)) {
                reply.add(view(room, user));
            }
        }
        return reply;
    }

    private static RoomView view(final Room room, final String user) {
        final RoomView view = new RoomView();
        view._id = room.id;
        view.usernames = room.usernames;
        view.unread = room.unread.getOrDefault(user, 0);
        view.ts = room.lastTs();
        return view;
    }

    private List<Message> history(final String user, final String rid, final long since) throws ChatError {
        final List<Message> reply = new ArrayList<>();
        for (final Message message : room(user, rid).messages) {
            if (message.ts > since) {
                reply.add(message);
            }
        }
        return reply;
    }

    /**
     * Waits up to the given time for the first message, then takes every one queued.
     */
    private List<Event> poll(final Session session, final long wait) throws InterruptedException {
        final List<Event> reply = new ArrayList<>();
        final Event first = session.queue.poll(wait, TimeUnit.MILLISECONDS);
        if (first != null) {
            reply.add(first);
            session.queue.drainTo(reply);
        }
        return reply;
    }

    private Room room(final String user, final String rid) throws ChatError {
        final Room room = rooms.get(rid);
        if (room == null || !room.usernames.contains(user)) {
            throw new ChatError("error-invalid-room", "Invalid room " + rid);
        }
        return room;
    }

    private static String md5(final String value) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final BlockingQueue<Event> queue = new LinkedBlockingQueue<>();
        volatile String user;
        int queued;

        void add(final Event event) {
            queued++;
            queue.add(event);
        }
    }

    private static final class Room {
        final String id;
        final List<String> usernames;
        final Map<String, Integer> unread = new HashMap<>();
        final List<Message> messages = new ArrayList<>();

        Room(final String id, final List<String> usernames) {
            this.id = id;
            this.usernames = usernames;
        }

        long lastTs() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).ts;
        }
    }

    /**
     * A message as the client reads it: id, room id, text, time in milliseconds and sender.
     */
    private static final class Message {
        String _id;
        String rid;
        String msg;
        long ts;
        String u;
    }

    /**
     * A room as one of its users sees it: members, that user's unread count, time of the latest
     * message.
     */
    private static final class RoomView {
        String _id;
        List<String> usernames;
        int unread;
        long ts;
    }

    /**
     * What a poll hands a session: a room it was added to, or a message another user sent.
     */
    private static final class Event {
        RoomView room;
        Message message;
    }

    private static final class ChatError extends Exception {
        final String type;

        ChatError(final String type, final String message) {
            super(message);
            this.type = type;
        }
    }
}
