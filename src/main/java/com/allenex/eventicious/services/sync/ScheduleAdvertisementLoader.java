/*
 * Loads a schedule together with its advertisement assets as one deferred result. The stored event
 * for the schedule id and locale is read, and work goes on only if UpdateChecker.isNewer accepts
 * it against the given event; then the schedule for the event id is downloaded, every
 * advertisement image and icon is fetched, and the schedule is wrapped in a ScheduleHolder. The
 * chain is built once in the constructor, runs on the io scheduler and is subscribed again on each
 * subscribeActual call.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.Advertisement;
import com.allenex.eventicious.api.events.content.ScheduleData;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity2;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.assets.AssetFileProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.Single;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

final class ScheduleAdvertisementLoader extends ReloadableObservable<ScheduleAdvertisementLoader.ScheduleHolder> {

    private final String locale;
    private final String eventId;
    private final EventEntity2 event;
    private final long scheduleId;
    /**
     * The composed chain given to every observer; it ends in a holder with either the downloaded
     * schedule or null.
     */
    private final Single<ScheduleHolder> advertisements;

    private ScheduleAdvertisementLoader(
            final BundleApi.BundleDownloader bundleDownloader,
            final EventDatabase2.EventQuery eventQuery,
            final AdvertisementResolver advertisementResolver,
            final AssetFileProvider assetFileProvider,
            final long scheduleId, final String eventId,
            final String locale, final EventEntity2 event) {
        this.scheduleId = scheduleId;
        this.eventId = eventId;
        this.locale = locale;
        this.event = event;

        // EventEntity2.MAPPER is used when no event is stored, so the comparison always has a
        // value to check. andThen emits the schedule only after all its assets finish, and an
        // asset failure fails the whole load rather than producing a holder. When the filter drops
        // the stored event or no schedule comes back, observers get a holder whose schedule is
        // null.
        advertisements =
                eventQuery.getEvent(scheduleId, locale)
                          .defaultIfEmpty(EventEntity2.MAPPER)
                          .filter((EventEntity2 other) -> UpdateChecker.isNewer(other, event))
                          .flatMap((EventEntity2 dbEntity) ->
                                  bundleDownloader.loadSchedule(eventId)
                                                  .flatMapMaybe((final ScheduleData scheduleData) ->
                                                             createAdvertisements(advertisementResolver,
                                                                                  assetFileProvider,
                                                                                  scheduleData)
                                                                     .andThen(Maybe.just(scheduleData))
                                                    )
                            )
                          .map(ScheduleHolder::new)
                          .toSingle(new ScheduleHolder(null))
                          .subscribeOn(Schedulers.io());
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super ScheduleHolder> observer) {
        advertisements.subscribe(observer);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ScheduleAdvertisementLoader that = (ScheduleAdvertisementLoader) o;

        // Equal when schedule id, locale, event id and event all match; the chain itself is left
        // out, and hashCode uses the same four values.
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
        return Observable.fromIterable(scheduleData.getAdvertisements())
                            .flatMapCompletable((Advertisement advertisement) -> {
                                // Example: an ad with both URLs yields two concurrent downloads,
                                // one with only an icon yields one, and one with neither merges an
                                // empty list, which completes at once.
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

                                return Completable.merge(downloads);
                            }, true);
    }

    /**
     * Factory that passes every argument straight to the private constructor.
     */
    static ScheduleAdvertisementLoader create(
            final BundleApi.BundleDownloader bundleDownloader,
            final EventDatabase2.EventQuery eventQuery,
            final AdvertisementResolver advertisementResolver,
            final AssetFileProvider assetFileProvider,
            final long scheduleId,
            final String eventId, final String locale, final EventEntity2 event) {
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
     * Result wrapper; a null schedule means nothing was loaded on this run.
     */
    static class ScheduleHolder implements LoadResult {
        final ScheduleData schedule;

        ScheduleHolder(final ScheduleData schedule) {
            this.schedule = schedule;
        }
    }

}
