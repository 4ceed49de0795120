/*
 * Drives the session questions screen. It subscribes to the repository's question list and pushes
 * each state to the view, and it sends, deletes and likes questions. Author taps go to the
 * navigator. Subscriptions live in one CompositeDisposable that onPause clears, so the like queue
 * runs only between a resume and the next pause, and the list only after loadQuestions in that
 * span. The view can be null after detachView, so calls on it are guarded by null checks or made
 * on a copy captured while it was set.
 */
package com.allenex.eventicious.ui.session.question;

import android.text.TextUtils;

import com.jakewharton.rxrelay2.PublishRelay;
import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import io.reactivex.internal.functions.Functions;

final class QuestionsPresenter implements QuestionsContract.EventsPresenter {
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Carries like and unlike requests from toggleLike to the subscription made in onResume. A
     * PublishRelay keeps nothing, so a request accepted while paused is dropped.
     */
    private final com.jakewharton.rxrelay2.Relay<PendingVote> questionRelay = PublishRelay.create();

    private final QuestionsContract.QuestionsRepository repository;
    private final QuestionsContract.QuestionsNavigator navigator;
    private final AuthFactory.AuthFactoryListener authManager;

    private QuestionsContract.EventsContractView view;
    /**
     * True between onResume and onPause; while true, a newly arrived list marks the session's
     * questions as read.
     */
    private boolean resumed;

    /**
     * One queued vote action: a null vote means like the question, and a non-null vote means
     * remove that vote.
     */
    private static class PendingVote {
        final Question question;
        final Like vote;

        PendingVote(final Question question, final Like vote) {
            this.question = question;
            this.vote = vote;
        }
    }

    //region Flow
    QuestionsPresenter(
            final SessionQuestionsRepository repository,
            final QuestionsContract.QuestionsNavigator navigator,
            final AuthFactory.AuthFactoryListener authManager) {
        this.repository = repository;
        this.navigator = navigator;
        this.authManager = authManager;
    }

    @Override
    public void attachView(final QuestionsContract.EventsContractView view) {
        this.view = view;
        this.view.setSendButtonEnabled(true);
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Finds whether the list holds at least one visible question, renders the list, and marks the
     * questions read only while resumed. A list of only hidden questions or non-question rows
     * marks nothing.
     */
    private void handleQuestions(final QuestionsContract.QuestionsRepository.QuestionsState state) {
        boolean firstQuestionSwap = false;

        for (final RecyclerItem item : state.getItems()) {
            if (!(item instanceof QuestionItem) || ((QuestionItem) item).question.isHidden()) {
                continue;
            }

            firstQuestionSwap = true;
            break;
        }

        renderQuestions(state);

        if (resumed && firstQuestionSwap) {
            repository.markAsRead().subscribe();
        }
    }

    private void renderQuestions(final QuestionsContract.QuestionsRepository.QuestionsState state) {
        if (view == null) {
            return;
        }

        // The repository adds its spacer only above questions, so an empty list means no questions
        // and the empty view is shown instead.
        if (!state.getItems().isEmpty()) {
            view.showQuestions(state.getItems(), state.getDiff());
        } else {
            view.showEmptyView();
        }
    }

    @Override
    public void sendQuestion(final String text) {
        // Blank or whitespace-only text is ignored before the view is touched, so the send button
        // stays enabled.
        final String trimmedText = text.trim();

        if (TextUtils.isEmpty(trimmedText)) {
            return;
        }

        // Copied so the callbacks below keep the view that started the send even if detachView
        // clears the field later.
        final QuestionsContract.EventsContractView view = this.view;

        if (view == null) {
            return;
        }

        // The button stays disabled for the whole send and is re-enabled in each outcome: login
        // needed, success or error.
        view.setSendButtonEnabled(false);
        view.hideKeyboard();
        disposables.add(repository.isLoginRequired()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(loginRequired -> {
                    if (loginRequired) {
                        view.setSendButtonEnabled(true);
                        view.showLogInRequirementDialog();
                    } else {
                        disposables.add(repository.sendQuestion(trimmedText)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                        question -> {
                                            view.clearInput();
                                            view.setSendButtonEnabled(true);
                                            // Approval comes from the repository's premoderation
                                            // settings. An unapproved question gets the
                                            // premoderation message instead of a scroll to the
                                            // bottom.
                                            if (!question.isApproved()) {
                                                view.showMessage(R.string.question_alert_premoderation);
                                            } else {
                                                view.scrollToBottom(true);
                                            }
                                        },
                                        e -> {
                                            view.setSendButtonEnabled(true);
                                            Logger.error("SessionQuestionsPresenter", e);
                                        }));
                    }
                }));
    }

    @Override
    public void loadQuestions() {
        disposables.add(repository.observeQuestions()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleQuestions,
                        e -> Logger.error("SessionQuestionsPresenter", e)));
    }

    @Override
    public void requestQuestionDeletion(final Question question) {
        if (view == null) {
            return;
        }

        view.showDeleteQuestionConfirmation(question);
    }

    @Override
    public void deleteQuestion(final Question question) {
        disposables.add(repository.deleteQuestion(question.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        Functions.EMPTY_ACTION,
                        e -> Logger.error("SessionQuestionsPresenter", e)));
    }

    @Override
    public void onAuthorClicked(final long id, final long eventId, final String company) {
        // An event id of -1 stops navigation.
        if (eventId == -1) {
            return;
        }

        navigator.openAttendee(id, eventId, company);
    }

    @Override
    public void onPause() {
        resumed = false;
        // Clearing rather than disposing lets the same container take new subscriptions after the
        // next resume.
        disposables.clear();
    }

    @Override
    public void onResume() {
        resumed = true;

        if (view != null) {
            view.scrollToBottom(false);
        }

        // This call is not added to disposables, so it runs to its end even if the screen pauses
        // first.
        repository.markAsRead().subscribe();

        // Errors from a single like or unlike are logged and swallowed, so the relay subscription
        // survives them. flatMapCompletable starts each request without waiting for earlier ones.
        disposables.add(questionRelay
                .flatMapCompletable(pending -> (pending.vote == null
                        ? repository.like(pending.question)
                        : repository.unlike(pending.vote))
                        .doOnError(e -> Logger.error("SessionQuestionsPresenter", e))
                        .onErrorComplete()
                )
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    @Override
    public void toggleLike(final Question question, final Like vote) {
        if (vote != null) {
            questionRelay.accept(new PendingVote(question, vote));
        } else {
            // Liking needs a login check first; removing an existing vote does not. When login is
            // required, the dialog is shown and the list is invalidated instead of queuing a like.
            disposables.add(repository.isLoginRequired().subscribe(loginRequired -> {
                if (loginRequired) {
                    if (view != null) {
                        view.showLogInRequirementDialog();
                        view.invalidateQuestions();
                    }
                } else {
                    questionRelay.accept(new PendingVote(question, null));
                }
            }));
        }
    }

    @Override
    public void logIn() {
        disposables.add(authManager.logIn().subscribe());
    }
    //endregion

    //region View events
    @Override
    public void onViewAppeared() {
        onResume();
    }

    @Override
    public void onViewDisappeared() {
        onPause();
    }

    /**
     * The list is loaded once the app bar has collapsed, and again after each pause.
     */
    @Override
    public void onAppBarCollapsed() {
        // The subscription joins disposables, so onPause ends it and the list stays stopped until
        // this runs again.
        loadQuestions();
    }

    @Override
    public void onLikeClick(final Question question, final Like like) {
        toggleLike(question, like);
    }

    @Override
    public void onDeleteClick(final Question question) {
        requestQuestionDeletion(question);
    }

    @Override
    public void onAvatarClick(final long questionId, final long userId, final String name) {
        // Arguments pass by position, so userId lands in onAuthorClicked's eventId and name in its
        // company.
        onAuthorClicked(questionId, userId, name);
    }
    //endregion
}
