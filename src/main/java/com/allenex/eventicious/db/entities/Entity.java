package com.allenex.eventicious.db.entities;

/**
 * A stored row with a numeric id. The schedule lists tracks and locations as groups through this
 * type. requery does not read inherited getters, so each entity redeclares getId() with its key.
 */
public interface Entity {

  long getId();
}
