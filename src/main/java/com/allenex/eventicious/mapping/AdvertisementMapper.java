package com.allenex.eventicious.mapping;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.AdvertisementEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the schedule's advertisements into stored ones of an event and locale.
 */
public final class AdvertisementMapper {

    private AdvertisementMapper() {
    }

    /**
     * Keyed by advertisement id. The primary order is the advertisement's place in the schedule's
     * list; the schedule names no hall and no attendee group of an advertisement, so it is shown
     * to every group.
     */
    public static Map<Long, Advertisement> map(List<com.allenex.eventicious.api.events.content.Advertisement> advertisements,
                                               long eventId,
                                               String locale) {
        final Map<Long, Advertisement> result = new LinkedHashMap<>(advertisements.size());
        for (int i = 0; i < advertisements.size(); i++) {
            final com.allenex.eventicious.api.events.content.Advertisement advertisement = advertisements.get(i);
            final AdvertisementEntity entity = new AdvertisementEntity();
            entity.setId(advertisement.getId());
            entity.setAdvertisementId(advertisement.getId());
            entity.setEventId(eventId);
            entity.setLocale(locale);
            entity.setPrimaryOrder(i);
            entity.setImageUrl(advertisement.getImageUrl());
            entity.setIconUrl(advertisement.getIconUrl());
            entity.setComponentIds(Collections.emptyList());
            result.put(advertisement.getId(), entity);
        }
        return result;
    }
}
