package com.allenex.eventicious.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.migration.MigrationRunner;

import io.requery.android.sqlite.DatabaseSource;
import io.requery.EntityCache;
import io.requery.cache.EntityCacheBuilder;
import io.requery.sql.ConfigurationBuilder;

/**
 * Keeps one configuration and one listener set per helper, built once and handed to the
 * configuration builder. The getters return those same instances.
 */
final class CachingDatabaseHelper extends DatabaseSource {
	private final Context context;
	private final EntityCache configuration;
	private final TransactionObservable.Listeners listeners = new TransactionObservable.Listeners();

	CachingDatabaseHelper(final Context context,
                          final io.requery.meta.EntityModel model,
                          final String name,
                          final int version) {
		super(context, model, name, version);
		// A query that re-runs after a commit, on the committing thread while it still locks the
		// entity, reads on a connection of its own: with the one connection that a database without
		// write-ahead logging has, a transaction of another thread waiting for that entity deadlocked
		// with it (seen: the chat's messages and an upsert, freezing the app).
		setWriteAheadLoggingEnabled(true);
		this.context = context;
		this.configuration = createConfiguration(model);
	}

	@Override
	protected void onConfigure(final ConfigurationBuilder configurationBuilder) {
		super.onConfigure(configurationBuilder);
		configurationBuilder.setEntityCache(configuration);
		// The supplier always returns the same listeners instance, so listeners registered through
		// getListeners() are the ones given to the builder.
		configurationBuilder.addTransactionListenerFactory(() -> listeners);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Custom migration steps run around the schema update done by the base helper.
		final MigrationRunner migrationRunner = new MigrationRunner(context);
		// Upgrade steps must see the schema before the base helper changes it; downgrade steps run
		// only after it.
		migrationRunner.upgrade(db, oldVersion, newVersion);
		super.onUpgrade(db, oldVersion, newVersion);
		migrationRunner.downgrade(db, oldVersion, newVersion);
	}

	EntityCache getEntityCache() {
		return configuration;
	}

	TransactionObservable.Listeners getListeners() {
		return listeners;
	}

	private static EntityCache createConfiguration(final io.requery.meta.EntityModel model) {
		return new EntityCacheBuilder(model)
			.useReferenceCache(true)
			.useSerializableCache(false)
			.build();
	}
}
