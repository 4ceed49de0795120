package com.allenex.eventicious.api;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.api.json.ColorTypeAdapter;
import com.allenex.eventicious.api.json.DateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * HTTP access to the event platform's API and to the data store, through OkHttp and the project's
 * Gson setup. API requests carry the latest locale and token from the sources set here. A response
 * with an error code fails as ApiException with that code; a server that cannot be reached, or
 * any other IO failure, fails as NetworkException.
 */
public final class ApiClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private final HttpSettings httpSettings;

    private final DataStoreSettings dataStoreSettings;

    private final OkHttpClient client;

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .registerTypeAdapter(Color.class, new ColorTypeAdapter())
            .create();

    private volatile String locale;

    private volatile String token;

    private Disposable localeSubscription = Disposables.disposed();

    private Disposable tokenSubscription = Disposables.disposed();

    public ApiClient(HttpSettings httpSettings, DataStoreSettings dataStoreSettings) {
        this.httpSettings = httpSettings;
        this.dataStoreSettings = dataStoreSettings;
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(httpSettings.getCacheDir(), "http"), CACHE_SIZE))
                .build();
    }

    public void setLocaleSource(Observable<String> localeSource) {
        localeSubscription.dispose();
        localeSubscription = localeSource.subscribe(value -> locale = value);
    }

    public void setTokenSource(Observable<String> tokenSource) {
        tokenSubscription.dispose();
        tokenSubscription = tokenSource.subscribe(value -> token = value);
    }

    /**
     * Calls path, which may end in a query, under the API root, with body as JSON unless the
     * method is GET, and reads the answer as type. token stands in for the token of the source when it is
     * not null.
     */
    public <T> Single<T> request(String method, String path, Object body, String token, Type type) {
        return Single.fromCallable(() -> gson.fromJson(call(method, path, body, token), type));
    }

    /**
     * request for calls whose answer has no content that the caller reads.
     */
    public Completable send(String method, String path, Object body) {
        return Completable.fromCallable(() -> call(method, path, body, null));
    }

    /**
     * The records of the data store collection whose field equals value, read page by page until
     * a page comes back short.
     */
    public <T> Single<List<T>> find(String collection, String field, Object value, Type itemType) {
        final Type pageType = TypeToken.getParameterized(List.class, itemType).getType();
        return Single.fromCallable(() -> {
            final int pageSize = dataStoreSettings.getPageSize();
            final List<T> records = new ArrayList<>();
            List<T> page;
            do {
                final HttpUrl url = collectionUrl(collection)
                        .addQueryParameter(field, String.valueOf(value))
                        .addQueryParameter("offset", String.valueOf(records.size()))
                        .addQueryParameter("pageSize", String.valueOf(pageSize))
                        .build();
                page = gson.fromJson(string(execute(dataStoreRequest(url).get())), pageType);
                records.addAll(page);
            } while (page.size() == pageSize);
            return records;
        });
    }

    /**
     * Adds record to the data store collection and reads back the stored record, with the id the
     * store gave it.
     */
    public <T> Single<T> save(String collection, T record, Type type) {
        return Single.fromCallable(() -> gson.fromJson(string(execute(dataStoreRequest(collectionUrl(collection).build())
                .post(RequestBody.create(JSON, gson.toJson(record))))), type));
    }

    /**
     * Deletes the record of that id from the data store collection.
     */
    public Completable delete(String collection, String id) {
        return Completable.fromAction(() -> execute(dataStoreRequest(collectionUrl(collection).addPathSegment(id).build())
                .delete()).close());
    }

    /**
     * The response headers of url, which may be relative to the host, without its body.
     */
    public Single<Map<String, String>> headers(String url) {
        return Single.fromCallable(() -> {
            final Map<String, String> headers = new HashMap<>();
            try (Response response = execute(new Request.Builder().url(resolve(url)).head())) {
                for (final String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
            }
            return headers;
        });
    }

    /**
     * Writes url, which may be relative to the host, to the file at path and emits the share
     * written so far, ending with 1.
     */
    public Observable<Float> download(String url, String path) {
        return Observable.create(emitter -> {
            try (ResponseBody body = execute(new Request.Builder().url(resolve(url)).get()).body();
                 BufferedSink sink = Okio.buffer(Okio.sink(new File(path)))) {
                final BufferedSource source = body.source();
                final long length = body.contentLength();
                long written = 0;
                long read;
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sink.emitCompleteSegments();
                    written += read;
                    if (written < length) {
                        emitter.onNext((float) written / length);
                    }
                }
            } catch (IOException e) {
                throw new NetworkException(e);
            }
            emitter.onNext(1f);
            emitter.onComplete();
        });
    }

    private String call(String method, String path, Object body, String token) throws Exception {
        final HttpUrl url = HttpUrl.get(httpSettings.getHost() + "/api/" + httpSettings.getApiVersion() + "/").resolve(path);
        final Request.Builder request = new Request.Builder()
                .url(url)
                .method(method, method.equals("GET") ? null : RequestBody.create(JSON, gson.toJson(body)));
        final String locale = this.locale;
        if (locale != null) {
            request.header("Accept-Language", locale);
        }
        final String requestToken = token != null ? token : this.token;
        if (requestToken != null) {
            request.header("Authorization", "Bearer " + requestToken);
        }
        return string(execute(request));
    }

    private Request.Builder dataStoreRequest(HttpUrl url) {
        return new Request.Builder()
                .url(url)
                .header("application-id", dataStoreSettings.getApplicationId())
                .header("api-key", dataStoreSettings.getApiKey());
    }

    private HttpUrl.Builder collectionUrl(String collection) {
        return HttpUrl.get(dataStoreSettings.getHost()).newBuilder().addPathSegment("data").addPathSegment(collection);
    }

    private HttpUrl resolve(String url) {
        return HttpUrl.get(httpSettings.getHost()).resolve(url);
    }

    /**
     * The response to request when its code is a success; the caller closes it.
     */
    private Response execute(Request.Builder request) throws ApiException, NetworkException {
        final Response response;
        try {
            response = client.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        if (!response.isSuccessful()) {
            final String message = string(response);
            throw new ApiException.Builder().setCode(response.code()).setErrorMessage(message).build();
        }
        return response;
    }

    private static String string(Response response) throws NetworkException {
        try (ResponseBody body = response.body()) {
            return body.string();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }
}
