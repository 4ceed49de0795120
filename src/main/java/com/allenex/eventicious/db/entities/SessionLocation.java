package com.allenex.eventicious.db.entities;

import io.requery.Column;
import io.requery.JunctionTable;
import io.requery.Key;
import io.requery.ManyToMany;
import io.requery.Table;

import java.util.List;

/**
 * A hall of the schedule, stored per event and locale. Sessions link to it, and the schedule
 * shows it as a group, sorted by order.
 */
@io.requery.Entity(name = "LocationEntity")
@Table(name = "Location")
public interface SessionLocation extends Entity {

  @Key
  long getId();

  long getEventId();

  String getLocale();

  String getName();

  /**
   * Stored as sortOrder, since ORDER is an SQL keyword.
   */
  @Column(name = "sortOrder")
  long getOrder();

  /**
   * The image of the location's map, or null; it is also stored as the event's photo of the
   * location's id, which the location map shows.
   */
  String getMapUrl();

  @JunctionTable
  @ManyToMany
  List<Track> getTracks();

  @JunctionTable
  @ManyToMany
  List<Advertisement> getAdvertisements();
}
