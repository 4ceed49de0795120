package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.Advertisement;
import com.allenex.eventicious.api.events.content.ScheduleData;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.advertising.AdvertisementResolver;
import com.allenex.eventicious.services.files.AssetFileProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.Single;
import io.reactivex.i;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Loads the schedule of one event and fetches the image and icon files of its advertisements. A
 * ScheduleHolder with a null schedule is also built in the chain, so consumers must handle a null
 * schedule.
 */
final class ScheduleAdvertisementLoader extends ReloadableObservable<ScheduleAdvertisementLoader.ScheduleHolder> {

    private final String locale;
    private final String eventId;
    private final EventEntity event;
    private final long scheduleId;
    /**
     * Built once in the constructor. subscribeActual hands every observer to this same chain.
     */
    private final Single<ScheduleHolder> advertisements;

    private ScheduleAdvertisementLoader(
            final BundleApi.BundleDownloader bundleDownloader,
            final EventDatabase.EventQuery eventQuery,
            final AdvertisementResolver advertisementResolver,
            final AssetFileProvider assetFileProvider,
            final long scheduleId, final String eventId,
            final String locale, final EventEntity event) {
        this.scheduleId = scheduleId;
        this.eventId = eventId;
        this.locale = locale;
        this.event = event;

        // The stored event for scheduleId and locale is compared with the given event through
        // UpdateChecker.isNewer. The schedule download is keyed by eventId instead. The assets are
        // fetched before the downloaded ScheduleData goes on down the chain.
        advertisements =
                eventQuery.getEvent(scheduleId, locale)
                          .b(EventEntity.GET_REPLACE_TIME)
                          .a((EventEntity other) -> UpdateChecker.isNewer(other, event))
                          .a((EventEntity dbEntity) ->
                                  bundleDownloader.loadSchedule(eventId)
                                                  .b((final ScheduleData scheduleData) ->
                                                             createAdvertisements(advertisementResolver,
                                                                                  assetFileProvider,
                                                                                  scheduleData)
                                                                     .a(i.a(scheduleData))
                                                    )
                            )
                          .e(ScheduleHolder::new)
                          .c(new ScheduleHolder(null))
                          .a(Schedulers.b());
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super ScheduleHolder> observer) {
        advertisements.b(observer);
    }

    /**
     * Equality uses exactly the fields hashCode hashes: scheduleId, locale, eventId and event. The
     * injected services and the built chain are ignored, so keep both methods in step when adding
     * fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ScheduleAdvertisementLoader that = (ScheduleAdvertisementLoader) o;

        return !(scheduleId != that.scheduleId
                 || !Objects.equals(locale, that.locale)
                 || !Objects.equals(eventId, that.eventId)
                 || !Objects.equals(event, that.event));
    }

    @Override
    public int hashCode() {
        return Objects.hash(locale, eventId, event, scheduleId);
    }

    // Downloads the assets of every advertisement; errors are delayed until all downloads finish.
    private static Completable createAdvertisements(
            final AdvertisementResolver advertisementResolver,
            final AssetFileProvider assetFileProvider,
            final ScheduleData scheduleData) {
        return Observable.a(scheduleData.getAdvertisements())
                            .b((Advertisement advertisement) -> {
                                // Only non-null URLs are queued, so an advertisement with neither
                                // an image nor an icon URL gives an empty download list.
                                final List<Completable> downloads = new LinkedList<>();
                                if (advertisement.getImageUrl() != null) {
                                    downloads.add(UrlDownloadObservable.create(advertisement.getImageUrl(),
                                                                               advertisementResolver,
                                                                               assetFileProvider));
                                }
                                if (advertisement.getIconUrl() != null) {
                                    downloads.add(UrlDownloadObservable.create(advertisement.getIconUrl(),
                                                                               advertisementResolver,
                                                                               assetFileProvider));
                                }

                                return Completable.c(downloads);
                            }, true);
    }

    /**
     * The constructor stays private. All instances come from here with the same argument order.
     */
    static ScheduleAdvertisementLoader create(
            final BundleApi.BundleDownloader bundleDownloader,
            final EventDatabase.EventQuery eventQuery,
            final AdvertisementResolver advertisementResolver,
            final AssetFileProvider assetFileProvider,
            final long scheduleId,
            final String eventId, final String locale, final EventEntity event) {
        return new ScheduleAdvertisementLoader(bundleDownloader,
                                               eventQuery,
                                               advertisementResolver,
                                               assetFileProvider,
                                               scheduleId,
                                               eventId,
                                               locale,
                                               event);
    }

    /**
     * schedule may be null, as for the holder built in the loader's chain.
     */
    static class ScheduleHolder implements LoadResult {
        final ScheduleData schedule;

        ScheduleHolder(final ScheduleData schedule) {
            this.schedule = schedule;
        }
    }

}
