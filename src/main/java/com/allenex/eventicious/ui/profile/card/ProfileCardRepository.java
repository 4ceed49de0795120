/*
 * Feeds the profile badge screen from the EventManager event stream. Each event's profile id is
 * looked up in the event DAO to give the profile. That profile is turned into a signed QR payload
 * and encoded to a bitmap. A separate pipeline reports when a real profile id exists but the user
 * store yields an empty value.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.allenex.eventicious.crypto.HashUtils;
import com.allenex.eventicious.db.EventDatabase2.EventDao;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.auth.AuthContract.UserStore;
import com.allenex.eventicious.services.components.EventServices.EventData;
import com.allenex.eventicious.services.components.EventServices.EventManager;
import com.allenex.eventicious.services.qr.QrEncoder;
import com.allenex.eventicious.services.strings.StringsProvider;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfileDataSource;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

import java.util.Locale;

/**
 * Репозиторий, обеспечивающий данными экран бейджа профиля
 */
final class ProfileCardRepository implements ProfileDataSource {
    private final Resources resources;
    private final EventManager profiles;
    private final EventDao profileDao;
    private final StringsProvider strings;
    private final QrEncoder qrEncoder;
    private final UserStore session;

    ProfileCardRepository(Resources resources, EventManager profiles, EventDao profileDao,
                          StringsProvider strings, QrEncoder qrEncoder, UserStore session) {
        this.resources = resources;
        this.profiles = profiles;
        this.profileDao = profileDao;
        this.strings = strings;
        this.qrEncoder = qrEncoder;
        this.session = session;
    }

    @Override
    public Observable<EventEntity> observeProfile() {
        // Every event triggers a fresh lookup, so repeated events re-emit the profile, and an
        // empty lookup emits nothing.
        return profiles.observeEvents()
                .map(EventData::getProfileId)
                .flatMapMaybe(LongToProfileMapper.create(profileDao));
    }

    @Override
    public Observable<Bitmap> observeQrCode() {
        return observeProfile()
                .map(p -> {
                    // For id 42 and salt s1 this gives 42s1. Locale.US keeps the formatting
                    // independent of the device locale.
                    final String qrUserId = String.format(Locale.US, "%s%s", p.getId(), p.getSalt());
                    // The id-plus-salt string is HMAC-SHA1 signed with a fixed key, converted by
                    // HashUtils.toHex and cut to its first 20 characters.
                    final String qrUserHash = HashUtils.toHex(HashUtils.hmacSha1(qrUserId, "HMAC_KEY_PLACEHOLDER"))
                            .substring(0, 20);

                    // The payload is v2, then first and last name separated by a space, then the
                    // id and the shortened hash, for example v2,Ann Lee,42,<20 chars>. It is
                    // encoded as a 500 by 500 bitmap.
                    return String.format(Locale.US, "%s,%s %s,%s,%s", "v2", p.getFirstName(),
                            p.getLastName(), p.getId(), qrUserHash);
                })
                .map(qrData -> qrEncoder.encode(qrData, 500, 500));
    }

    @Override
    public Observable<String> observeScreenTitle() {
        return strings.observeTitle(resources);
    }

    @Override
    public Observable<Object> observeSessionMissing() {
        // A profile id of -1 is dropped before the user store is consulted. For any other id, the
        // result of SessionObserver is kept only when it is empty and is then emitted as a plain
        // Object.
        return profiles.observeEvents()
                .map(EventData::getProfileId)
                .filter((io.reactivex.functions.Predicate<Long>) profileId -> profileId != -1)
                .flatMapMaybe(SessionObserver.create(session))
                .filter((io.reactivex.functions.Predicate<CharSequence>) TextUtils::isEmpty)
                .map(Functions.identity());
    }
}
