/*
 * Resolves which React Native bundle the React screen should run. It waits for the first event
 * with a real id, then branches on the component type. For ZIP it downloads the archive into the
 * content cache and unpacks it unless index.bundle is already there, then points at that file. For
 * LINK it passes the configured path through unchanged. Each success is one ReactComponent that
 * carries the type, the bundle path, the component name and the initial props converted to an
 * Android Bundle. The title and the overlay permission are fixed values read by the presenter.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.components.ReactNativeComponent;
import com.allenex.eventicious.services.archive.ArchiveExtractor;
import com.allenex.eventicious.services.components.ContentCache;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.utils.BundleConverter;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.Map;

final class BundleReactModel implements ReactContract.ReactModel {
	private final Context context;
	private final EventServices.EventManager eventSource;
	private final BundleApi.BundleDownloader bundleApi;
	private final String title;
	private final ReactNativeComponent.Type type;
	private final String path;
	private final String componentName;
	private final Map<String, Object> initialProps;

	//--------------------------------------------------------------------------------------------
	// Creation

	BundleReactModel(
			Context context,
			EventServices.EventManager eventSource,
			BundleApi.BundleDownloader bundleApi,
			String title,
			ReactNativeComponent.Type type,
			String path,
			String componentName,
			Map<String, Object> initialProps) {
		this.context = context;
		this.eventSource = eventSource;
		this.bundleApi = bundleApi;
		this.title = title;
		this.type = type;
		this.path = path;
		this.componentName = componentName;
		this.initialProps = initialProps;
	}

	//--------------------------------------------------------------------------------------------
	// Loading

	@Override
	public Single<ReactComponent> loadComponent() {
		// An id of -1 is filtered out, so loading waits until an event with a real id appears.
		// firstOrError makes the Single fail if the event stream ends before that.
		return eventSource.observeEvent()
				.map(EventServices.EventData::getId)
				.filter(id -> id != -1L)
				.firstOrError()
				.flatMap(id -> {
					switch (type) {
						case ZIP:
							// distinctUntilChanged drops repeated progress values. last(1.0f)
							// waits for the download stream to finish, emitting 1.0 if it ended
							// without a value, so the cache entry is only read once the download
							// is done.
							return ContentCache.downloadContent(context, bundleApi, id, path)
									.distinctUntilChanged()
									.last(1.0f)
									.flatMap(progress -> {
										final ContentCache.CacheEntry cacheEntry = ContentCache.create(context, id, path);
										final File directory = cacheEntry.getUnpackedFile(context);
										final File indexFile = new File(directory, "index.bundle");
										final String indexFilePath = indexFile.getAbsolutePath();

										// An earlier unpack is reused only when both the folder
										// and index.bundle exist; otherwise the archive is
										// extracted again over that directory. In both branches
										// old cached versions are removed only after the current
										// one is usable.
										if (directory.exists() && indexFile.exists()) {
											ContentCache.removeOldVersions(context, cacheEntry);
											return Single.just(new ReactComponent(type, indexFilePath, componentName, BundleConverter.toBundle(initialProps)));
										} else {
											return ArchiveExtractor.extract(ContentCache.openContent(context, cacheEntry), directory)
													.andThen(Completable.fromAction(
															() -> ContentCache.removeOldVersions(context, cacheEntry)))
													.toSingleDefault(new ReactComponent(type, indexFilePath, componentName, BundleConverter.toBundle(initialProps)));
										}
									});

						case LINK:
							return Single.just(new ReactComponent(type, path, componentName, BundleConverter.toBundle(initialProps)));

						default:
							// Any other type fails the Single, which the presenter shows as an
							// error.
							return Single.error(new IllegalArgumentException("Unsupported ReactNativeComponent type: " + type));
					}
				});
	}

	//--------------------------------------------------------------------------------------------
	// ReactModel

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean hasOverlayPermission() {
		// Always true, so a presenter using this model never shows the overlay permission request.
		return true;
	}
}
