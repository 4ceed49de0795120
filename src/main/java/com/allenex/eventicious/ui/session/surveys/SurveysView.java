/*
 * Shows the poll titles that the survey store gives for one event and session, as a vertical list
 * of padded text lines inside a nested scroll view. Reading starts when the view is attached to a
 * window and stops when it is detached. Every emission of titles rebuilds the list from scratch.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.logging.Logger;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

/**
 * Lists the session's polls, one a line by its title, as the survey store holds them while the
 * page is shown. Scrolls along with the session screen's app bar.
 */
final class SurveysView extends NestedScrollView {

    private final LinearLayout listView;
    private final EventDatabase2.SurveyDao surveys;
    private final long eventId;
    private final long sessionId;

    /**
     * Set on each attach and disposed on each detach, so attach has to come before detach.
     */
    private io.reactivex.disposables.Disposable disposable;

    SurveysView(final Context context, final EventDatabase2.SurveyDao surveys, final long eventId, final long sessionId) {
        super(context);
        this.surveys = surveys;
        this.eventId = eventId;
        this.sessionId = sessionId;

        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        addView(listView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The store is read on the io scheduler and the titles arrive on the main thread, because
        // show adds views. A read error is only logged, and the last list shown stays.
        disposable = surveys.getSurveyTitles(eventId, sessionId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> Logger.error("SurveysView", "Unable to read the polls", e));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        disposable.dispose();
    }

    private void show(final List<String> titles) {
        // Clearing first keeps rows from piling up when the store emits again; an empty title list
        // leaves the page blank.
        listView.removeAllViews();
        final int padding = getResources().getDimensionPixelSize(R.dimen.space_16);
        for (final String title : titles) {
            final TextView view = new TextView(getContext());
            view.setPadding(padding, padding, padding, padding);
            view.setText(title);
            listView.addView(view);
        }
    }
}
