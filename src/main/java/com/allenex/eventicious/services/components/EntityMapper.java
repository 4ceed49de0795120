/*
 * Adapts a QuestionDao into an untyped RxJava Function that converts each Question entity through
 * the DAO.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Question;

final class EntityMapper implements io.reactivex.functions.Function {

    private final EventDatabase2.QuestionDao source;

    private EntityMapper(EventDatabase2.QuestionDao source) {
        this.source = source;
    }

    static io.reactivex.functions.Function create(EventDatabase2.QuestionDao source) {
        return new EntityMapper(source);
    }

    @Override
    public Object apply(Object entity) {
        // Any input other than a Question fails with ClassCastException.
        return source.convert((Question) entity);
    }
}
