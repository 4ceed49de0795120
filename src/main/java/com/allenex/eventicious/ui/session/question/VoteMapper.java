package com.allenex.eventicious.ui.session.question;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.LikeEntity;

import io.reactivex.b.h;

/**
 * Raw function that casts its input to LikeEntity and returns the dao's insertLike result. Any
 * other input type throws ClassCastException.
 */
final class VoteMapper implements h {
    private final EventDatabase2.QuestionDao dao;

    private VoteMapper(final EventDatabase2.QuestionDao dao) {
        this.dao = dao;
    }

    static io.reactivex.b.h create(final EventDatabase2.QuestionDao dao) {
        return new VoteMapper(dao);
    }

    @Override
    public Object a(final Object item) {
        return dao.insertLike((LikeEntity) item);
    }
}
