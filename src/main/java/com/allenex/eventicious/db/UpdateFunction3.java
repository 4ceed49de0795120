package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatMessageEntity;

import io.reactivex.b.h;
import io.requery.b.b;

/**
 * Same shape as InsertFunction2, but for ChatMessageEntity and calling b instead of c.
 */
final class UpdateFunction3 implements h {
  private final b dataStore;

  private UpdateFunction3(b dataStore) {
    this.dataStore = dataStore;
  }

  static h create(b dataStore) {
    return new UpdateFunction3(dataStore);
  }

  @Override
  public Object a(Object o) {
    // Any argument other than a ChatMessageEntity throws ClassCastException.
    return dataStore.b((ChatMessageEntity) o);
  }
}
