package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatUserEntity;

import io.reactivex.b.h;
import io.requery.b.b;

/**
 * Wraps a fixed dataStore so it can be passed where an h is expected; one instance per create
 * call.
 */
final class InsertFunction2 implements h {
  private final b dataStore;

  private InsertFunction2(b dataStore) {
    this.dataStore = dataStore;
  }

  static h create(b dataStore) {
    return new InsertFunction2(dataStore);
  }

  @Override
  public Object a(Object o) {
    // The cast means any argument other than a ChatUserEntity throws ClassCastException.
    return dataStore.c((ChatUserEntity) o);
  }
}
