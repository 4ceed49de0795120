/*
 * Checks the image pieces on their own: a Picasso built with the app's downloader, asset request
 * handler and memory cache, and the choice UrlDownloadObservable makes between bundled assets and
 * the network. The bundled URL is answered from assets, while a URL with nothing bundled goes to
 * the network and fails there.
 */
package com.allenex.eventicious.services.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.sync.UrlDownloadObservable;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class ImagesTest {

    /**
     * Bundled in assets/bundle under the MD5 hex of this URL; the host is never asked.
     */
    private static final String BUNDLED = "https://example.com/images/placeholder.png";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AssetFileProvider assets = new AssetFileProvider(context);
    /**
     * The same resolver serves as Picasso's downloader and as UrlDownloadObservable's client.
     */
    private final AdvertisementResolver client = new AdvertisementResolver(context);

    @Test
    public void picassoLoadsBundledImageThroughTheAppsRequestHandler() {
        // AssetRequestHandler lets Picasso answer the bundled URL from assets instead of
        // downloading it.
        final Picasso picasso = new Picasso.Builder(context)
                .downloader(client)
                .addRequestHandler(new AssetRequestHandler(assets))
                .memoryCache(new PicassoImageCache(new LruCache(context)))
                .build();

        // Picasso refuses synchronous loads on the main thread.
        final Bitmap bitmap = Single.fromCallable(() -> picasso.load(BUNDLED).get())
                .subscribeOn(Schedulers.io())
                .blockingGet();

        assertNotNull(bitmap);
        // A decoded width of 4 shows that the bundled file was the one loaded.
        assertEquals(4, bitmap.getWidth());
        // Shut down so the instance does not outlive the test.
        picasso.shutdown();
    }

    @Test
    public void onlyUrlsWithoutBundledContentAreDownloaded() {
        // Completes with nothing downloaded, since the URL has bundled content.
        UrlDownloadObservable.create(BUNDLED, client, assets).blockingAwait();

        // Nothing is bundled for this URL, so it is downloaded; the connection fails, and the
        // error that blockingGet returns must be an IOException.
        final Throwable error = UrlDownloadObservable.create("http://localhost:1/missing.png", client, assets)
                .blockingGet();
        assertEquals(true, error instanceof IOException);
    }
}
