package com.allenex.eventicious.ui.session.question;

import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.Question;
import com.minyushov.android.adapter2recyclerx.DiffUtil;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * The questions tab of a session: its list view, presenter, data and navigation.
 */
interface QuestionsContract {

    interface EventsContractView {

        /**
         * @param diff the changes from the list shown before, or null to redraw the whole list
         */
        void showQuestions(List<RecyclerItem> items, DiffUtil.DiffResult diff);

        void showEmptyView();

        void showMessage(int resId);

        void showDeleteQuestionConfirmation(Question question);

        void showLogInRequirementDialog();

        void scrollToBottom(boolean isAnimated);

        void setSendButtonEnabled(boolean isEnabled);

        /**
         * Redraws the rows, e.g. to undo a like that was shown but not recorded.
         */
        void invalidateQuestions();

        void hideKeyboard();

        void clearInput();
    }

    interface EventsPresenter {

        void attachView(EventsContractView view);

        void detachView();

        /**
         * Starts marking questions read and handling likes; the page became visible.
         */
        void onResume();

        void onPause();

        void loadQuestions();

        void sendQuestion(String text);

        void requestQuestionDeletion(Question question);

        void deleteQuestion(Question question);

        /**
         * @param vote the user's like of the question, or null to like it
         */
        void toggleLike(Question question, Like vote);

        /**
         * @param authorId the attendee who asked, -1 when the question has no author
         */
        void onAuthorClicked(long questionId, long authorId, String authorTitle);

        void logIn();

        void onViewAppeared();

        void onViewDisappeared();

        /**
         * The app bar collapsed after the page was shown, so the list has all of the height.
         */
        void onAppBarCollapsed();

        void onLikeClick(Question question, Like like);

        void onDeleteClick(Question question);

        void onAvatarClick(long questionId, long userId, String name);
    }

    interface QuestionsNavigator {

        void openAttendee(long questionId, long attendeeId, String attendeeTitle);
    }

    interface QuestionsRepository {

        Observable<QuestionsState> observeQuestions();

        /**
         * True when the event asks for a profile and the user has none.
         */
        Single<Boolean> isLoginRequired();

        Single<Question> sendQuestion(String text);

        Completable deleteQuestion(long questionId);

        Completable like(Question question);

        Completable unlike(Like vote);

        Completable markAsRead();

        /**
         * The rows to show, and the changes from the rows emitted before (null for the first).
         */
        interface QuestionsState {

            List<RecyclerItem> getItems();

            DiffUtil.DiffResult getDiff();
        }
    }
}
