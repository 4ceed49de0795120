package com.allenex.eventicious.ui.quickstart;

import android.util.Pair;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.user.QuickstartInfo;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthOperations;
import com.allenex.eventicious.services.auth.core.AuthStore;
import com.allenex.eventicious.services.auth.RegistrationSkipper;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationDataSource;

import io.reactivex.b.h;
import io.reactivex.s;
import io.reactivex.w;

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
     * Key for the stored event entity. It is kept apart from the current event id taken from
     * eventsProvider.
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
    public s<QuickstartInfo> getQuickstartInfo()
    {

		// The request uses the current event's id, this.eventId, and the token stored under the
		// key of the entity found for this.eventId.
		return eventsProvider
			.getCurrentEvent()
			.e(EventServices.EventData::getId)
			.a((h<Long, io.reactivex.k<Pair<Long, EventEntity>>>) id -> eventDao.findEvent(eventId).e(e -> Pair.create(id, e)))
			.a(s.b(new Exception("Current event was not found")))
			.a((h<Pair<Long, EventEntity>, w<? extends QuickstartInfo>>) i -> userApi.getQuickstartInfo(i.first, eventId, authInfoMapper.getToken(i.second.getKey())));

    }

    @Override
	public s<PostAuth.Action> signIn()
    {
        // The lambda parameter eventId below is the current event id and shadows the field.
        // this.eventId is used for the database lookup.
        final s<Long> eventIdSource = eventsProvider.getCurrentEvent().f().e(EventServices.EventData::getId);

        return eventIdSource
               .a((h<Long, w<Pair<Long, EventEntity>>>) eventId -> eventDao
                       .findEvent(this.eventId)
                       .f()
			           .e((e) -> Pair.create(eventId, e)))
               .a((h<Pair<Long, EventEntity>, w>) i -> authService.quickLogin2(i.first, i.second))
               .a(postAuth);
    }
}
