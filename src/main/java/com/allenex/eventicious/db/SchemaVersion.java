/*
 * An immutable int schema version that is created only through SchemaVersionBuilder; the builder
 * has no setter, so build() gives 999.
 */
package com.allenex.eventicious.db;

final class SchemaVersion {
    private final int version;

    private SchemaVersion(int version) {
        this.version = version;
    }

    int getVersion() {
        return version;
    }

    static final class SchemaVersionBuilder {
        private int version = 999;

        SchemaVersion build() {
            return new SchemaVersion(version);
        }
    }
}
