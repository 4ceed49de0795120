/*
 * Data source for the personal-info screen. getInfo follows the current event, loads its stored
 * entity and formats it as contact text. getTitle follows the same event's strings and emits the
 * attendee-info title. Both streams drop repeated values, so subscribers see only real changes.
 */
package com.allenex.eventicious.ui.profile.info;

import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;

import io.reactivex.functions.Function;

final class PersonalInfoInteractor implements PersonalInfoContract.PersonalInfoDataSource {

  /**
   * Returned by getMode, so whatever number the key was given picks the screen layout.
   */
  private final int attendeeId;

  private final EventServices.EventManager eventsService;
  private final EventDatabase2.EventDAO storage;

  PersonalInfoInteractor(int attendeeId, EventServices.EventManager eventsService, EventDatabase2.EventDAO storage) {
    this.attendeeId = attendeeId;
    this.eventsService = eventsService;
    this.storage = storage;
  }

  @Override
  public io.reactivex.Observable<String> getInfo() {
    // Repeated ids are dropped before the lookup. switchMapMaybe then cancels a lookup still
    // pending when the event changes. An id with no stored entity emits nothing, and identical
    // formatted text is suppressed.
    return eventsService
        .observeEvent()
        .map(EventServices.EventData::getId)
        .distinctUntilChanged()
        .switchMapMaybe(ContactInfoMapper.create(storage))
        .map((Function<EventEntity, String>) ContactFormatter::format)
        .distinctUntilChanged();
  }

  @Override
  public io.reactivex.Observable<String> getTitle() {
    // switchMap stops following the previous event's strings as soon as a new event is emitted.
    return eventsService.observeEvent()
        .switchMap(EventServices.EventData::getStrings)
        .map(EventStrings::getAttendeeInfo)
        .map(EventStrings.AttendeeInfo::getTitle)
        .distinctUntilChanged();
  }

  @Override
  public int getMode() {
    return attendeeId;
  }
}
