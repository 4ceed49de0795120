/*
 * Inflates an event screen, with a title, a description, a progress indicator and one button for
 * each ButtonState, and hands every user and lifecycle event to the Event.Presenter. Attaching to
 * the window attaches the presenter and detaching detaches it. The presenter then drives the view
 * through showEvent, setButtonStates and the dialogs. The description goes out through
 * loadDescription with a style taken from the description view, and comes back rendered through
 * showRichDescription.
 */
package com.allenex.eventicious.ui.event;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.services.richtext.HtmlStyle;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An event's own screen: its title, its description and a button for each action its state allows.
 */
final class EventView extends FrameLayout implements Event.View, ContentView, ConfirmationView, BasePresenter.RefreshListener {
    private final TextView titleView;
    private final TextView descriptionView;
    private final View progressView;
    /**
     * EnumMap keeps the buttons in ButtonState order, one view for each state.
     */
    private final Map<Event.ButtonState, View> buttons = new EnumMap<>(Event.ButtonState.class);

    private Event.Presenter presenter;

    EventView(Context context) {
        super(context);

        inflate(getContext(), R.layout.v_event, this);

        titleView = (TextView) findViewById(R.id.event_page_title);
        descriptionView = (TextView) findViewById(R.id.event_page_description);
        progressView = findViewById(R.id.event_page_progress);

        buttons.put(Event.ButtonState.OPEN, findViewById(R.id.event_button_open));
        buttons.put(Event.ButtonState.BUY, findViewById(R.id.event_button_buy));
        buttons.put(Event.ButtonState.GOING, findViewById(R.id.event_button_going));
        for (final Map.Entry<Event.ButtonState, View> button : buttons.entrySet()) {
            // The presenter field is read at click time, not when the listener is made, so a
            // presenter set later still receives clicks.
            button.getValue().setOnClickListener(v -> presenter.onButtonClicked(button.getKey()));
        }
    }

    /**
     * Must be called before the view is attached, since onAttachedToWindow and every callback
     * dereference presenter.
     */
    void setPresenter(Event.Presenter presenter) {
        this.presenter = presenter;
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
    public void showEvent(EventInfo info) {
        titleView.setText(info.getTitle());
        // The style is built from descriptionView, so the rendered text matches that view; the
        // result arrives later in showRichDescription.
        presenter.loadDescription(info.getDescription(), new HtmlStyle(descriptionView));
    }

    @Override
    public void showRichDescription(CharSequence description) {
        descriptionView.setText(description);
    }

    @Override
    public void setButtonStates(List<Event.ButtonState> states) {
        for (final Map.Entry<Event.ButtonState, View> button : buttons.entrySet()) {
            // A state absent from the list hides its button, so an empty list hides all three, and
            // a repeated state counts once.
            button.getValue().setVisibility(states.contains(button.getKey()) ? VISIBLE : GONE);
        }
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(GONE);
    }

    @Override
    public void showError(int messageRes) {
        // A null listener on OK just dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }

    @Override
    public void showSubscribeDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.event_going)
                .setMessage(R.string.event_going_text)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }

    @Override
    public boolean onBackPressed() {
        // The presenter decides whether back is consumed.
        return presenter.onBackPressed();
    }

    @Override
    public void onViewAppeared() {
        // Appearing and disappearing map to the presenter's start and stop, separate from attach
        // and detach.
        presenter.onStart();
    }

    @Override
    public void onViewDisappeared() {
        presenter.onStop();
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.unregister(this);
    }

    @Override
    public String getScreenName() {
        return "Event";
    }
}
