/*
 * Small working replacement for the Rocket.Chat client library (rocketchat), which no package
 * registry serves. It talks JSON over HTTP to the chat part of the server stand-in
 * (stubs/server/ChatServer.java) and waits for new messages with a long poll. The system property
 * "chat.host" points it at another server than the one it is given.
 */
package rocketchat;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import rocketchat.api.ApiError;
import rocketchat.api.RocketChatApiException;
import rocketchat.api.websocket.network.ConnectionListener;
import rocketchat.data.LoginResult;
import rocketchat.data.Message;
import rocketchat.data.Room;

/**
 * One connection at a time to a chat server. Calls other than connect run on the io scheduler in
 * the current connection's session; as on one socket, a call's reply comes after the rooms and
 * messages that the server handed the session before it.
 */
public final class RocketChatClient {

    private final String serverUrl;
    private final Options options;
    private final JsonConverter converter;
    private final Subject<Message> messages = PublishSubject.<Message>create().toSerialized();
    private final Subject<Room> rooms = PublishSubject.<Room>create().toSerialized();

    private Connection connection;

    public RocketChatClient(final String serverUrl, final Options options, final JsonConverter converter) {
        this.serverUrl = System.getProperty("chat.host", serverUrl);
        this.options = options;
        this.converter = converter;
    }

    /**
     * Opens a session on a thread of its own, tells the listener, then waits for messages until
     * disconnect.
     */
    public synchronized void connect(final ConnectionListener listener) {
        connection = new Connection(listener);
        final Thread thread = new Thread(connection, "RocketChatClient");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void disconnect() {
        if (connection != null) {
            connection.closed = true;
            connection = null;
        }
    }

    public Single<LoginResult> login(final String username, final String password) {
        return call("login", LoginResult.class, "user", username, "password", password);
    }

    /**
     * Opens the direct room with the user, or finds it, and gives its id.
     */
    public Single<String> createDirectMessage(final String username) {
        return this.<Map<String, String>>call("createDirectMessage", new TypeToken<Map<String, String>>() {}.getType(),
                "username", username)
                .map(reply -> reply.get("rid"));
    }

    public Single<Message> sendMessage(final String roomId, final String text) {
        return call("sendMessage", Message.class, "rid", roomId, "msg", text);
    }

    public Completable markAsRead(final String roomId) {
        return call("readMessages", Object.class, "rid", roomId).ignoreElement();
    }

    public Single<List<Room>> getRooms() {
        return call("rooms", new TypeToken<List<Room>>() {}.getType());
    }

    /**
     * The room's messages sent after the given time, oldest first.
     */
    public Single<List<Message>> loadHistory(final String roomId, final Date since) {
        return call("history", new TypeToken<List<Message>>() {}.getType(), "rid", roomId, "since", since.getTime());
    }

    /**
     * Messages that other users send to the logged-in user's rooms, as they arrive.
     */
    public Observable<Message> observeMessages() {
        return messages;
    }

    /**
     * Direct rooms the logged-in user is added to, as they are opened. A room comes before its
     * messages.
     */
    public Observable<Room> observeRooms() {
        return rooms;
    }

    private <T> Single<T> call(final String method, final java.lang.reflect.Type type, final Object... params) {
        return Single.fromCallable(() -> {
            final Connection current = connected();
            final Map<String, Object> body = new HashMap<>();
            body.put("session", current.session);
            for (int i = 0; i < params.length; i += 2) {
                body.put((String) params[i], params[i + 1]);
            }
            return converter.<T>fromJson(post(method, body, current), type);
        }).subscribeOn(Schedulers.io());
    }

    private synchronized Connection connected() throws IOException {
        if (connection == null || connection.session == null) {
            throw new IOException("Not connected to " + serverUrl);
        }
        return connection;
    }

    private String post(final String method, final Map<String, Object> body) throws IOException, RocketChatApiException {
        return post(method, body, null);
    }

    /**
     * Posts a call; with a connection, the reply waits until its poll has passed on what the server
     * handed the session before the reply.
     */
    private String post(final String method, final Map<String, Object> body, final Connection after)
            throws IOException, RocketChatApiException {
        final URL url = new URL(serverUrl + "/chat/" + method);
        final HttpURLConnection http = (HttpURLConnection) (options.proxy != null
                ? url.openConnection(options.proxy) : url.openConnection());
        if (http instanceof HttpsURLConnection && options.sslSocketFactory != null) {
            ((HttpsURLConnection) http).setSSLSocketFactory(options.sslSocketFactory);
        }
        http.setConnectTimeout((int) options.connectTimeout);
        http.setReadTimeout((int) options.readTimeout);
        http.setInstanceFollowRedirects(options.followRedirects);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/json");
        http.setDoOutput(true);
        try {
            try (OutputStream out = http.getOutputStream()) {
                out.write(converter.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            final int code = http.getResponseCode();
            final String reply = read(code >= 400 ? http.getErrorStream() : http.getInputStream());
            if (after != null && http.getHeaderField("X-Events") != null) {
                after.awaitDispatched(Long.parseLong(http.getHeaderField("X-Events")));
            }
            if (code >= 400) {
                throw new RocketChatApiException(converter.<ApiError>fromJson(reply, ApiError.class));
            }
            return reply;
        } finally {
            http.disconnect();
        }
    }

    private static String read(final InputStream in) throws IOException {
        try (InputStream input = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private final class Connection implements Runnable {

        private final ConnectionListener listener;
        volatile boolean closed;
        volatile String session;
        private long dispatched;

        Connection(final ConnectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                final Map<String, String> reply = converter.fromJson(post("connect", new HashMap<>()),
                        new TypeToken<Map<String, String>>() {}.getType());
                session = reply.get("session");
                listener.onConnected(session);

                final Map<String, Object> poll = new HashMap<>();
                poll.put("session", session);
                poll.put("wait", options.pollTimeout);
                while (!closed) {
                    final List<Event> received = converter.fromJson(post("poll", poll),
                            new TypeToken<List<Event>>() {}.getType());
                    for (int i = 0; i < received.size() && !closed; i++) {
                        if (received.get(i).room != null) {
                            rooms.onNext(received.get(i).room);
                        } else {
                            messages.onNext(received.get(i).message);
                        }
                        synchronized (this) {
                            dispatched++;
                            notifyAll();
                        }
                    }
                }
                post("disconnect", poll);
            } catch (final RocketChatApiException e) {
                if (!closed) {
                    listener.onDisconnected(true);
                }
            } catch (final IOException e) {
                if (!closed) {
                    listener.onError(e);
                }
            } finally {
                synchronized (this) {
                    // Nothing more comes on this connection.
                    dispatched = Long.MAX_VALUE;
                    notifyAll();
                }
            }
        }

        /**
         * Waits until the poll has passed on the given number of rooms and messages, or the
         * connection is closed, or the read timeout passes.
         */
        synchronized void awaitDispatched(final long count) {
            final long end = System.currentTimeMillis() + options.readTimeout;
            try {
                while (dispatched < count && !closed && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * One thing a poll hands over: a room or a message.
     */
    private static final class Event {
        Room room;
        Message message;
    }

    /**
     * Timeouts in milliseconds; the poll timeout is how long the server holds a poll open when no
     * message comes. The proxy and the socket factory may be null.
     */
    public static final class Options {

        final long connectTimeout;
        final long readTimeout;
        final boolean followRedirects;
        final long pollTimeout;
        final Proxy proxy;
        final SSLSocketFactory sslSocketFactory;

        public Options(final long connectTimeout,
                       final long readTimeout,
                       final boolean followRedirects,
                       final long pollTimeout,
                       final Proxy proxy,
                       final SSLSocketFactory sslSocketFactory) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.followRedirects = followRedirects;
            this.pollTimeout = pollTimeout;
            this.proxy = proxy;
            this.sslSocketFactory = sslSocketFactory;
        }
    }
}
