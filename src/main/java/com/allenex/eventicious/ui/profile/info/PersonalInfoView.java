/*
 * View for the personal-info screen. It inflates a themed layout with a toolbar, title, HTML
 * description and continue button. The view's attach, detach, appear and disappear events and its
 * clicks go to the presenter. setInfo renders the info text to styled text off the main thread. It
 * updates and animates the description only when the text actually changes.
 */
package com.allenex.eventicious.ui.profile.info;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.services.richtext.HtmlStyle;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgePresenter;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

final class PersonalInfoView extends FrameLayout implements ConfirmationView, BasePresenter.RefreshListener, ContentView, PersonalInfoContract.PersonalInfoScreen {

  private PersonalInfoContract.PersonalInfoPresenter presenter;
  /**
   * Holds the latest rich-text render; cleared on each setInfo and on detach from the window.
   */
  private final CompositeDisposable disposable = new CompositeDisposable();

  private final Toolbar toolbar;
  private final View contentView;
  private final TextView titleView;
  private final TextView descriptionView;
  private final Button continueButton;

  public PersonalInfoView(Context context) {
    this(context, null);
  }

  public PersonalInfoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PersonalInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    // Wraps the context in the event theme, so the inflated layout and the rich-text style read
    // that style.
    super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Event), attrs, defStyleAttr);

    inflate(getContext(), R.layout.v_personal_info, this);

    toolbar = (Toolbar) findViewById(R.id.personal_info_toolbar);
    // The toolbar's navigation button opens the menu as root rather than going back.
    toolbar.setNavigationOnClickListener(v -> presenter.onNavigateBackClicked());
    toolbar.setNavigationPresenter(new ToolbarBadgePresenter(getContext()));

    contentView = findViewById(R.id.personal_info_content);
    titleView = (TextView) findViewById(R.id.personal_info_title);
    descriptionView = (TextView) findViewById(R.id.personal_info_description);
    // Needed so links in the rendered HTML description can be clicked.
    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

    continueButton = (Button) findViewById(R.id.personal_info_continue);
    continueButton.setOnClickListener(v -> presenter.onContinueClicked());
  }

  void setPresenter(PersonalInfoContract.PersonalInfoPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // setPresenter must run before the view is attached to a window, because there is no null
    // check.
    presenter.attach(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    presenter.detach();
    // Cancels a render still running, so its result cannot reach a detached view.
    disposable.clear();
  }

  @Override
  public void onViewAppeared() {
    // Starts the presenter's info subscription, which stays active until onViewDisappeared.
    presenter.onViewAppeared();
  }

  @Override
  public void onViewDisappeared() {
    presenter.onViewDisappeared();
  }

  @Override
  public void setToolbarVisible(boolean toolbarVisible) {
    toolbar.setVisibility(toolbarVisible ? VISIBLE : GONE);
  }

  @Override
  public void setContinueButtonVisible(boolean continueButtonVisible) {
    continueButton.setVisibility(continueButtonVisible ? VISIBLE : GONE);
  }

  @Override
  public void setTitle(String title) {
    titleView.setText(title);
  }

  @Override
  public void setInfo(String info) {
    // Clearing first drops the previous render, so an older, slower render cannot overwrite newer
    // text.
    disposable.clear();
    disposable.add(
        App
            .get(getContext())
            .getComponent()
            .getRichTextComponent()
            .render(info, new HtmlStyle(descriptionView))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sequence -> {
              // The check compares plain strings, so a re-render of the same text does not replay
              // the animation. Styling-only differences are ignored.
              if (!Objects.equals(descriptionView.getText().toString(), sequence.toString())) {
                descriptionView.setText(sequence);
                // Plays the reveal animation on the whole content block each time the description
                // text changes.
                ViewAnimations.showFromBelow(contentView, ViewAnimations.EMPTY_ACTION);
              }
            })
    );
  }

  @Override
  public boolean onBackPressed() {
    return presenter.onBackPressed();
  }

  @Override
  public String getScreenName() {
    return "Onboard: Important info";
  }

  @Override
  public void onViewDestroyed() {
    // Removes this view from ViewRegistry once its view is destroyed.
    ViewRegistry.unregister(this);
  }
}
