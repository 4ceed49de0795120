/*
 * Builds the quickstart screen's two network calls from the event manager's current event and from
 * the stored event record for the eventId passed in. getQuickstartInfo pairs the current event id
 * with that record and asks the user API for the profile, using the token stored for the record's
 * key. signIn pairs them the same way and runs a quick login. The injected mapper then turns that
 * login's result into a post-auth action.
 */
package com.allenex.eventicious.ui.quickstart;

import android.util.Pair;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.user.QuickstartInfo;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract.AuthOperations;
import com.allenex.eventicious.services.auth.core.AuthStore;
import com.allenex.eventicious.services.auth.AuthContract.RegistrationSkipper;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationDataSource;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Quickstart data source.
 */
final class QuickstartDataSource extends BaseRegistrationDataSource implements Quickstart.DataSource
{
    private final AuthOperations authService;
    private final EventDatabase2.EventDao eventDao;
    private final AuthStore authInfoMapper;
    private final EventServices.EventManager eventsProvider;
    private final PostAuth.ActionMapper postAuth;
    /**
     * Id used to look up the stored event record; it is separate from the current event id that
     * the event manager reports.
     */
    private final long eventId;
    private final BundleApi.UserApi userApi;

    QuickstartDataSource(final EventDatabase2.EventDao eventDao,
                         final RegistrationSkipper registrationSkipper,
                         final EventServices.EventManager eventsProvider,
                         final AuthOperations authService,
                         final BundleApi.UserApi userApi,
						 final AuthStore authInfoMapper,
                         final Analytics analytics,
                         final AppConfig config,
                         final PostAuth.ActionMapper postAuth,
                         final long eventId)
    {
        super(eventsProvider, config, registrationSkipper, analytics);

        this.eventDao = eventDao;
        this.eventsProvider = eventsProvider;
        this.authService = authService;
        this.userApi = userApi;
        this.authInfoMapper = authInfoMapper;
        this.postAuth = postAuth;
        this.eventId = eventId;
    }

    @Override
    public Single<QuickstartInfo> getQuickstartInfo()
    {

		// The current event arrives as a Maybe, and its id is paired with the stored record. If
		// either is absent, the chain fails with "Current event was not found". The user API then
		// receives the current id, this source's eventId, and the token kept for the record's key.
		return eventsProvider
			.getCurrentEvent()
			.map(EventServices.EventData::getId)
			.flatMap((Function<Long, io.reactivex.MaybeSource<Pair<Long, EventEntity>>>) id -> eventDao.findById(eventId).map(e -> Pair.create(id, e)))
			.switchIfEmpty(Single.error(new Exception("Current event was not found")))
			.flatMap((Function<Pair<Long, EventEntity>, SingleSource<? extends QuickstartInfo>>) i -> userApi.getQuickstartInfo(i.first, eventId, authInfoMapper.getToken(i.second.getKey())));

    }

    @Override
	public Single<PostAuth.Action> signIn()
    {
        // toSingle makes a missing current event fail the sign-in rather than complete empty.
        final Single<Long> eventIdSource = eventsProvider.getCurrentEvent().toSingle().map(EventServices.EventData::getId);

        // The lambda's eventId is the current event id, while this.eventId selects the stored
        // record. A missing record also fails through toSingle before quickLogin gets both.
        return eventIdSource
               .flatMap((Function<Long, SingleSource<Pair<Long, EventEntity>>>) eventId -> eventDao
                       .findById(this.eventId)
                       .toSingle()
			           .map((e) -> Pair.create(eventId, e)))
               .flatMap((Function<Pair<Long, EventEntity>, SingleSource<EventEntity>>) i -> authService.quickLogin(i.first, i.second))
               .compose(postAuth);
    }
}
