package com.allenex.eventicious.services.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Completable;

/**
 * Unpacks zip archives.
 */
public final class ArchiveExtractor {

    private ArchiveExtractor() {
    }

    /**
     * Unpacks the zip read from input into directory when subscribed, and closes input.
     */
    public static Completable extract(final InputStream input, final File directory) {
        return Completable.fromAction(() -> {
            try (ZipInputStream zip = new ZipInputStream(input)) {
                final byte[] buffer = new byte[8192];
                final String root = directory.getCanonicalPath();
                ZipEntry entry;

                while ((entry = zip.getNextEntry()) != null) {
                    final File file = new File(directory, entry.getName());
                    final String path = file.getCanonicalPath();
                    if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                        throw new IOException("Entry outside target directory: " + entry.getName());
                    }

                    if (entry.isDirectory()) {
                        mkdirs(file);
                        continue;
                    }
                    mkdirs(file.getParentFile());

                    try (OutputStream output = new FileOutputStream(file)) {
                        int count;
                        while ((count = zip.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                    }
                }
            }
        });
    }

    private static void mkdirs(final File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
    }
}
