package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converter.LongListConverter;

import io.requery.Convert;
import io.requery.Key;

import java.util.List;

/**
 * The signed-in user's profile in an event.
 */
@io.requery.Entity
public interface Event {

  @Key
  long getId();

  long getAttendeeId();

  long getExternalId();

  /**
   * Auth key the token is looked up by.
   */
  String getKey();

  String getSalt();

  String getFirstName();

  String getLastName();

  String getPhoto();

  /**
   * The same as getPhoto. Not a column: requery leaves default methods out.
   */
  default String getImageUrl() {
    return getPhoto();
  }

  String getPhone();

  boolean isShowPhone();

  String getEmail();

  boolean isShowEmail();

  String getCity();

  String getCompany();

  String getPosition();

  String getInterests();

  String getSkills();

  String getDescription();

  String getPersonalInfo();

  String getVk();

  String getFacebook();

  String getLinkedIn();

  String getTwitter();

  /**
   * Ids of the attendee groups the user belongs to.
   */
  @Convert(LongListConverter.class)
  List<Long> getComponentIds();
}
