/*
 * Shows a session's questions in a reversed list with an input field and a send button, acting as
 * the view for a QuestionsPresenter. Typing, sending, likes, deletes and avatar clicks are
 * forwarded to the presenter. The presenter pushes back lists, dialogs, messages and scroll
 * requests. setPresenter must precede attachment, since attach and detach call into it. When
 * handed the host's app bar, the view collapses it, adds an AppBarListener built from the shadow,
 * input and send views, and reports the first full collapse to the presenter.
 */
package com.allenex.eventicious.ui.session.question;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.allenex.eventicious.db.entities.Like;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.eventicious.settings.SettingsObservable;
import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.common.behaviour.AppBarHost;
import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.AppBarListener;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.SpaceItem;

import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class SessionQuestionsView extends RelativeLayout
        implements BasePresenter.RefreshListener, AppBarHost,
        QuestionsContract.EventsContractView {

    private final RecyclerView questionsView;
    private final View placeholderView;
    private final EditText inputView;
    private final ImageView sendQuestionView;
    private final SessionQuestionsAdapter adapter;
    private final AppBarListener appBarListener;

    private QuestionsContract.EventsPresenter presenter;
    private AppBarLayout appBarLayout;

    /**
     * Holds the settings subscription made in onViewAppeared; onViewDisappeared clears it.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Notifies the presenter once the app bar is fully collapsed, then removes itself.
     */
    private static class AppBarOneTimeListener extends Handler
            implements AppBarLayout.OnOffsetChangedListener {

        private static final int MESSAGE_ID = 1;

        private final AppBarLayout appBarLayout;
        private final QuestionsContract.EventsPresenter presenter;

        private AppBarOneTimeListener(AppBarLayout appBarLayout,
                                      QuestionsContract.EventsPresenter presenter) {
            // Bound to the calling thread's looper, so it must be built on a thread that has one,
            // here the UI thread.
            super(Looper.myLooper());
            this.appBarLayout = appBarLayout;
            this.presenter = presenter;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID) {
                appBarLayout.removeOnOffsetChangedListener(this);
                presenter.onAppBarCollapsed();
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // A full collapse means the negated offset equals the scroll range, for example range
            // 180 at offset -180. Sending a message defers the removal past the current callback.
            // hasMessages stops repeated offsets from queueing a second notification.
            if (appBarLayout.getTotalScrollRange() == -verticalOffset && !hasMessages(MESSAGE_ID)) {
                sendEmptyMessage(MESSAGE_ID);
            }
        }
    }

    public SessionQuestionsView(Context context) {
        this(context, null);
    }

    public SessionQuestionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionQuestionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(lp);

        inflate(getContext(), R.layout.v_session_questions, this);

        questionsView = findViewById(R.id.session_questions);
        // reverseLayout is true, so position 0 sits at the bottom, which is why scrollToBottom
        // targets position 0.
        questionsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));

        placeholderView = findViewById(R.id.session_placeholder_parent);
        inputView = findViewById(R.id.question_input);
        sendQuestionView = findViewById(R.id.question_send);
        final View shadowView = findViewById(R.id.question_input_shadow);

        inputView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // On first focus a layout pass is requested after 200 ms, and the listener removes
                // itself so this runs only once.
                inputView.postDelayed(inputView::requestLayout, 200);
                inputView.setOnFocusChangeListener(null);
            }
        });
        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                final String question = editable.toString().trim();
                // The send button is marked selected only for text that is not blank; for example,
                // "  " trims to empty.
                sendQuestionView.setSelected(!TextUtils.isEmpty(question));
            }
        });
        // Sends the untrimmed text; presenter is null until setPresenter is called.
        sendQuestionView.setOnClickListener(v -> presenter.sendQuestion(inputView.getText().toString()));

        final QuestionItemView.Listener questionListener = new QuestionItemView.Listener() {

            @Override
            public void onLikeClick(Question question, Like like) {
                presenter.onLikeClick(question, like);
            }

            @Override
            public void onDeleteClick(Question question) {
                presenter.onDeleteClick(question);
            }

            @Override
            public void onAvatarClick(long questionId, long userId, String name) {
                presenter.onAvatarClick(questionId, userId, name);
            }
        };

        adapter = new SessionQuestionsAdapter(questionsView, questionListener);
        appBarListener = new AppBarListener(this, shadowView, inputView, sendQuestionView);
    }

    void setPresenter(QuestionsContract.EventsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showQuestions(List<com.minyushov.android.adapter2recyclerx.RecyclerItem> items,
                              com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult animatorListener) {
        // Captured before the swap, so it reflects the list as it was.
        final boolean empty = adapter.getItemCount() == 0;
        final int subscribeIndex = ((LinearLayoutManager) questionsView.getLayoutManager()).findFirstVisibleItemPosition();
        // Auto-scroll happens only when the first visible old position holds a SpaceItem and the
        // item count changes. For example, position 0 holding a SpaceItem and 10 items becoming 11
        // jumps back to position 0 without animation.
        final boolean willScrollToBottom = subscribeIndex != RecyclerView.NO_POSITION
                && items.size() != adapter.getItemCount()
                && adapter.getList().get(subscribeIndex) instanceof SpaceItem;

        // The second argument is true only when no diff result is given; with a diff result, its
        // updates are dispatched to the adapter instead.
        adapter.swap(items, animatorListener == null);
        if (animatorListener != null) {
            animatorListener.dispatchUpdatesTo(adapter);
        }

        // If the list was empty before, the placeholder fades out, or is hidden at once when not
        // yet laid out, and the list fades in.
        if (empty) {
            if (placeholderView.isLaidOut()) {
                ViewAnimations.fadeOut(placeholderView, ViewAnimations.EMPTY_ACTION);
            } else {
                placeholderView.setVisibility(GONE);
            }

            ViewAnimations.fadeIn(questionsView, ViewAnimations.EMPTY_ACTION);
        }

        if (willScrollToBottom) {
            scrollToBottom(false);
        }
    }

    @Override
    public void showEmptyView() {
        // Acts only while the list is fully opaque; at alpha below 1 the call does nothing.
        if (questionsView.getAlpha() < 1) {
            return;
        }

        adapter.swap(Collections.emptyList());
        ViewAnimations.fadeIn(placeholderView, ViewAnimations.EMPTY_ACTION);
        ViewAnimations.fadeOut(questionsView, ViewAnimations.EMPTY_ACTION);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    public void onViewAppeared() {
        presenter.onViewAppeared();
        // Each settings emission rebinds every row until the subscription is cleared.
        disposable.add(SettingsObservable.observe(getContext()).subscribe(uri -> adapter.notifyDataSetChanged()));

        KeyboardUtils.show(inputView);
    }

    @Override
    public void onViewDisappeared() {
        disposable.clear();
        presenter.onViewDisappeared();
        if (appBarLayout != null) {
            // The removal is posted to the app bar's queue rather than done at once.
            appBarLayout.post(() -> appBarLayout.removeOnOffsetChangedListener(appBarListener));
        }
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hide(this);
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDeleteQuestionConfirmation(Question question) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.question_alert_delete);
        builder.setPositiveButton(R.string.common_delete, (dialog, which) -> presenter.deleteQuestion(question));
        builder.setNegativeButton(R.string.common_cancel, DialogListeners.cancel());
        builder.show();
    }

    @Override
    public void scrollToBottom(boolean isAnimated) {
        if (isAnimated) {
            // Position 0 is the bottom row because the layout manager is reversed.
            questionsView.smoothScrollToPosition(0);
        } else {
            questionsView.scrollToPosition(0);
        }
    }

    @Override
    public void setSendButtonEnabled(boolean isEnabled) {
        sendQuestionView.setEnabled(isEnabled);
    }

    @Override
    public void showLogInRequirementDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.question_alert_auth);
        builder.setPositiveButton(R.string.common_log_in, (dialog, which) -> presenter.logIn());
        builder.setNegativeButton(R.string.common_cancel, DialogListeners.cancel());
        builder.show();
    }

    @Override
    public void invalidateQuestions() {
        // Goes through the recycler's current adapter and rebinds all rows.
        questionsView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void clearInput() {
        inputView.setText(null);
    }

    @Override
    public void setAppBar(AppBarLayout appBarLayout, boolean animate) {
        this.appBarLayout = appBarLayout;

        // A new one-time listener is added on each call and removes itself after the first full
        // collapse. appBarListener stays until onViewDisappeared. The presenter must already be
        // set, since the one-time listener keeps it.
        this.appBarLayout.addOnOffsetChangedListener(appBarListener);
        this.appBarLayout.addOnOffsetChangedListener(new AppBarOneTimeListener(this.appBarLayout, presenter));
        this.appBarLayout.setExpanded(false, animate);
        AppBarLayoutBehavior.setEnabled(appBarLayout, false);
    }

    @Override
    public void onViewDestroyed() {
        // Removes this view from the ViewRegistry once it is destroyed.
        ViewRegistry.unregister(this);
    }
}
