package com.allenex.eventicious.mapping;

import com.allenex.eventicious.api.events.content.Profile;
import com.allenex.eventicious.db.entities.EventEntity;

import java.util.ArrayList;

/**
 * Turns the signed-in user's profile from the server into the stored profile of the event. The
 * auth key is not part of it: the profile store keeps the stored one (saveFetchedProfile).
 */
public final class ProfileEntityMapper {

    private ProfileEntityMapper() {
    }

    public static EventEntity map(Profile profile, long eventId) {
        final EventEntity entity = new EventEntity();
        entity.setId(eventId);
        entity.setAttendeeId(profile.getId());
        entity.setExternalId(profile.getId());
        entity.setFirstName(profile.getFirstName());
        entity.setLastName(profile.getLastName());
        entity.setCompany(profile.getCompany());
        entity.setPosition(profile.getPosition());
        entity.setEmail(profile.getEmail());
        entity.setPhone(profile.getPhone());
        entity.setPhoto(profile.getPhotoUrl());
        entity.setComponentIds(new ArrayList<>(profile.getGroups()));
        return entity;
    }
}
