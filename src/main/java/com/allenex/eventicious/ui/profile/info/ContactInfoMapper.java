/*
 * RxJava function that turns an event id into the event DAO's lookup for that id.
 */
package com.allenex.eventicious.ui.profile.info;

import com.allenex.eventicious.db.EventDatabase2;

import io.reactivex.functions.Function;

final class ContactInfoMapper implements Function {

  private final EventDatabase2.EventDAO storage;

  private ContactInfoMapper(EventDatabase2.EventDAO storage) {
    this.storage = storage;
  }

  static Function create(EventDatabase2.EventDAO storage) {
    return new ContactInfoMapper(storage);
  }

  @Override
  public Object apply(Object o) {
    // The input is unboxed as a long, so it must be a Long. A boxed Integer throws
    // ClassCastException here.
    return storage.findById((long) o);
  }
}
