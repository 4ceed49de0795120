package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ChatUserEntity;

import io.reactivex.functions.Function;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Wraps a fixed dataStore so it can be passed where a Function is expected; one instance per create
 * call.
 */
final class InsertFunction2 implements Function {
  private final ReactiveEntityStore dataStore;

  private InsertFunction2(ReactiveEntityStore dataStore) {
    this.dataStore = dataStore;
  }

  static Function create(ReactiveEntityStore dataStore) {
    return new InsertFunction2(dataStore);
  }

  @Override
  public Object apply(Object o) {
    // The cast means any argument other than a ChatUserEntity throws ClassCastException.
    return dataStore.upsert((ChatUserEntity) o);
  }
}
