package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatMessageEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Same shape as InsertFunction2, but for ChatMessageEntity and calling update instead of upsert.
 */
final class UpdateFunction3 implements Function {
  private final ReactiveEntityStore dataStore;

  private UpdateFunction3(ReactiveEntityStore dataStore) {
    this.dataStore = dataStore;
  }

  static Function create(ReactiveEntityStore dataStore) {
    return new UpdateFunction3(dataStore);
  }

  @Override
  public Object apply(Object o) {
    // Any argument other than a ChatMessageEntity throws ClassCastException.
    return dataStore.update((ChatMessageEntity) o);
  }
}
