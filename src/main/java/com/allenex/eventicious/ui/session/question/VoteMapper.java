/*
 * Raw Function that inserts a like through the QuestionDao. like passes it to flatMapSingle, so
 * insertLike's result becomes that Single, and any input other than a LikeEntity fails the cast.
 */
package com.allenex.eventicious.ui.session.question;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.LikeEntity;

import io.reactivex.functions.Function;

final class VoteMapper implements Function {
    private final EventDatabase2.QuestionDao dao;

    private VoteMapper(final EventDatabase2.QuestionDao dao) {
        this.dao = dao;
    }

    static io.reactivex.functions.Function create(final EventDatabase2.QuestionDao dao) {
        return new VoteMapper(dao);
    }

    @Override
    public Object apply(final Object item) {
        return dao.insertLike((LikeEntity) item);
    }
}
