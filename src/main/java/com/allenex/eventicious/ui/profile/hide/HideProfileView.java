/*
 * Confirmation view for hiding the profile. It inflates a themed layout with cancel and hide
 * buttons and a progress bar. Cancel goes straight to the app's navigation service. Hide, back
 * presses and window attach and detach go to the presenter, which calls back with showProgress,
 * hideProgress and showError.
 */
package com.allenex.eventicious.ui.profile.hide;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.UiServices;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.navigation.NavigationService;
import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.openplant1.mercurydevelios.R;

final class HideProfileView extends FrameLayout implements ConfirmationView, ContentView, HideProfileContract.View {

  private HideProfileContract.Presenter presenter;
  private final Button hideButton;
  private final ProgressBar progressView;

  public HideProfileView(Context context) {
    this(context, null);
  }

  public HideProfileView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HideProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
    // Wraps the context in the profile-edit theme, so the inflated layout and dialogs from
    // getContext use that style.
    super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Edit), attrs, defStyleAttr);

    // The layout must be inflated before the findViewById calls below; otherwise they return null.
    inflate(getContext(), R.layout.v_hide_profile, this);

    final Button cancelButton = (Button) findViewById(R.id.hide_profile_cancel);
    final NavigationService navigationService = UiServices.get(getContext()).getNavigationService();
    // Cancel skips the presenter and asks the shared navigation service to handle it as a back
    // press.
    cancelButton.setOnClickListener(v -> navigationService.onBackPressed());
    hideButton = (Button) findViewById(R.id.hide_profile_hide);
    // Clicking before setPresenter has run throws a NullPointerException.
    hideButton.setOnClickListener(v -> presenter.hide());
    progressView = (ProgressBar) findViewById(R.id.hide_profile_hide_progress);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    presenter.attach(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    presenter.detach();
  }

  public void setPresenter(HideProfileContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showError(int textId) {
    new AlertDialog.Builder(getContext())
        .setMessage(textId)
        .setPositiveButton(R.string.common_ok, DialogListeners.dismiss())
        .show();
  }

  @Override
  public void showProgress() {
    // The label is cleared so only the progress bar shows on the button while the request runs.
    hideButton.setText("");
    progressView.setVisibility(VISIBLE);
  }

  @Override
  public void hideProgress() {
    // Sets the label to the common apply string and hides the spinner with INVISIBLE, so the
    // layout does not shift.
    hideButton.setText(R.string.common_apply);
    progressView.setVisibility(INVISIBLE);
  }

  @Override
  public boolean onBackPressed() {
    // Returns false when no presenter is set, so the back press is left to other handlers.
    return presenter != null && presenter.onBackPressed();
  }

  @Override
  public String getScreenName() {
    return "Profile: Refuse to participate";
  }
}
