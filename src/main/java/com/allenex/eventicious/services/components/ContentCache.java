/*
 * Caches per-event content files under the app's files directory, each named by the MD5 hex of its
 * URL plus a version number, with an optional "-unpacked" sibling. create() scans the existing
 * files to pick the highest version. downloadContent() uses the server's Content-MD5 header to
 * decide whether to fetch a fresh copy into the same version or the next one. openContent() falls
 * back to copying a bundled asset into the cache, and removeOldVersions() deletes the files below
 * a given version.
 */
package com.allenex.eventicious.services.components;

import android.content.Context;
import android.util.Base64;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.common.Checksums;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.services.assets.AssetFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public class ContentCache {

    public static CacheEntry create(final Context context, long event, String url) {
        // MD5 hex contains no '-', so splitting a file name on '-' leaves the version as the last
        // part.
        final String key = ByteString.encodeUtf8(url).md5().hex();
        final int latest = latestVersion(context, event, key);
        return new CacheEntry(event, key, latest);
    }

    public static void removeOldVersions(final Context context, final CacheEntry entry) {
        final File parentDir = CacheEntry.getDirectory(context, entry.event);
        CacheEntry.ensureDirectory(parentDir);
        // The prefix match picks up both "<key>-<n>" and "<key>-<n>-unpacked" files; the unpacked
        // names end in "unpacked", fail to parse and keep -1, so only packed names drive deletion.
        final File[] allEntries = parentDir.listFiles((dir, name) -> name.startsWith(entry.getKey()));
        if (allEntries.length > 0) {
            for (final File entryFile : allEntries) {
                final String fileName = entryFile.getName();
                final String[] parts = fileName.split("-");
                if (parts.length > 0) {
                    int versionInFile = -1;
                    try {
                        versionInFile = Integer.valueOf(parts[parts.length - 1]);
                    } catch (NumberFormatException e) {/*Intentionally empty*/}
                    // Example: for an entry at version 3 with files key-1, key-2 and key-3,
                    // versions 1 and 2 are deleted with their unpacked siblings and version 3 is
                    // kept.
                    if (versionInFile >= 0 && versionInFile < entry.version) {
                        final CacheEntry oldEntry = entry.withVersion(versionInFile);
                        org.apache.commons.io.FileUtils.deleteQuietly(oldEntry.getFile(context));
                        org.apache.commons.io.FileUtils.deleteQuietly(oldEntry.getUnpackedFile(context));
                    }
                }
            }
        }
    }

    private static int latestVersion(final Context context, long event, String key) {
        final File parentDir = CacheEntry.getDirectory(context, event);
        CacheEntry.ensureDirectory(parentDir);
        final File[] allEntries = parentDir.listFiles((dir, name) -> name.startsWith(key));
        // Starts at 0, so an empty directory yields version 0 and unparseable names such as the
        // "-unpacked" ones can never raise it.
        int latestVersion = 0;
        if (allEntries.length > 0) {
            for (final File entry : allEntries) {
                final String fileName = entry.getName();
                final String[] parts = fileName.split("-");
                if (parts.length > 0) {
                    int versionInFile = -1;
                    try {
                        versionInFile = Integer.valueOf(parts[parts.length - 1]);
                    } catch (NumberFormatException e) {/*Intentionally empty*/}
                    // Example: files key-1, key-4 and key-4-unpacked give 4.
                    if (versionInFile > latestVersion) {
                        latestVersion = versionInFile;
                    }
                }
            }
        }

        return latestVersion;
    }

    public static InputStream openContent(Context context, CacheEntry entry) throws IOException {
        final AssetFileProvider fileProvider = App.get(context).getComponent().getEventsComponent();

        final File output = entry.getFile(context);
        // A cached copy wins; the bundled asset with this key is copied in from the app's asset
        // provider only when that copy is absent.
        if (!output.exists()) {
            try (Source input = Okio.source(fileProvider.open(entry.key));
                 BufferedSink inputProvider = Okio.buffer(Okio.sink(output))) {
                inputProvider.writeAll(input);
            }
        }

        // The caller owns the returned stream and must close it.
        return new FileInputStream(output);
    }

    public static io.reactivex.Observable<Float> downloadContent(final Context context,
                                                 final BundleApi.BundleDownloader downloader,
                                                 long event,
                                                 String url) {
        // The entry carries the latest version on disk, so the file checked below is the newest
        // cached copy.
        final CacheEntry initialEntry = create(context, event, url);
        return io.reactivex.Observable.just(initialEntry).flatMap(entry -> {
            final File file = entry.getFile(context);
            // With a cached file, the server's headers decide; a failed header request becomes an
            // empty map, which keeps the cache and emits 1f.
            if (file.exists()) {
                return downloader.headers(url)
                        .onErrorReturnItem(Collections.<String, String>emptyMap())
                        .flatMapObservable(headers -> {
                            // Non-empty headers without a Content-MD5 also fail the check, so they
                            // trigger a download just like a mismatching digest.
                            if (!headers.isEmpty() && !isChecksumValid(headers, file)) {
                                // The new copy goes to version + 1 so the current file stays
                                // readable; a later create() picks it up and removeOldVersions()
                                // can drop the old one.
                                final String newPath = entry.getNextVersion().getFile(context).getAbsolutePath();
                                // A failed download is reported as 1f rather than as an error,
                                // leaving the existing version in place.
                                return downloader.download(url, newPath).onErrorReturnItem(1f);
                            } else {
                                return io.reactivex.Observable.just(1f);
                            }
                        });
            }

            // File in cache is absent: download only if the bundled asset does not match
            try {
                // Throws FileNotFoundException when no bundled asset has this key, which leads to
                // the unconditional download at the end.
                final InputStream inputStream = new AssetFileProvider(context).open(entry.getKey());
                return downloader.headers(url)
                        .onErrorReturnItem(Collections.<String, String>emptyMap())
                        .flatMapObservable(headers -> {
                            // Same rule as above but checked against the bundled asset; on a
                            // mismatch the download targets the current version's path, since
                            // nothing is cached yet.
                            if (!headers.isEmpty() && !isChecksumValid(headers, inputStream)) {
                                return downloader.download(url, file.getAbsolutePath()).onErrorReturnItem(1f);
                            } else {
                                return io.reactivex.Observable.just(1f);
                            }
                        })
                        .doFinally(inputStream::close);
            } catch (FileNotFoundException ignored) {
            }

            // Neither a cached file nor a bundled asset exists, so the file is downloaded without
            // a checksum check; unlike the branches above, errors here reach the subscriber.
            return downloader.download(url, file.getAbsolutePath());
        });
    }

    private static boolean isChecksumValid(Map<String, String> headers, InputStream inputStream) {
        final String contentMd5 = getContentMd5(headers);
        // The header value is Base64 of the raw digest bytes, so it is decoded before comparing; a
        // missing or empty header counts as invalid.
        return !TextUtils2.isEmpty(contentMd5) && Checksums.matches(inputStream, Base64.decode(contentMd5, Base64.DEFAULT));
    }

    private static boolean isChecksumValid(Map<String, String> headers, File existingFile) {
        final String contentMd5 = getContentMd5(headers);
        return !TextUtils2.isEmpty(contentMd5) && Checksums.matches(existingFile, Base64.decode(contentMd5, Base64.DEFAULT));
    }

    /**
     * Header names are matched case-insensitively and the first match is returned; null means the
     * header is absent.
     */
    private static String getContentMd5(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("Content-MD5".equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }
    /**
     * Immutable handle on one cached file: the event id selects the directory, the key the URL,
     * and the version the copy.
     */
    public static class CacheEntry {

        final String key;

        final long event;

        final int version;

        CacheEntry(long event, String key, int version) {
            this.event = event;
            this.key = key;
            this.version = version;
        }

        public String getKey() {
            return key;
        }

        public CacheEntry withVersion(int version) {
            return new CacheEntry(event, key, version);
        }

        public CacheEntry getNextVersion() {
            return withVersion(version + 1);
        }

        public File getFile(final Context context) {
            final File parentDir = getDirectory(context, event);
            ensureDirectory(parentDir);
            return new File(parentDir, key + '-' + version);
        }

        public File getUnpackedFile(final Context context) {
            final File parentDir = getDirectory(context, event);
            ensureDirectory(parentDir);
            // For version 3 the name is "<key>-3-unpacked", beside "<key>-3".
            return new File(parentDir, String.format(Locale.US, "%s-unpacked", getFile(context).getName()));
        }

        static File getDirectory(final Context context, long event) {
            return new File(context.getFilesDir(), String.format(Locale.US, "event-zip-content-%s", event));
        }

        /**
         * Called before every file lookup so the event directory exists; a failing mkdirs is not
         * reported.
         */
        static void ensureDirectory(final File dir) {
            // A plain file where the directory should be is removed first
            if (dir.exists() && dir.isFile()) {
                dir.delete();
            }

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }
}
