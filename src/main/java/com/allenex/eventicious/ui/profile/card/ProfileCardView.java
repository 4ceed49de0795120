/*
 * Shows the user's profile badge, with photo, name, company, position and a QR code, under a
 * toolbar with close and edit actions. The constructor inflates and themes the layout and routes
 * toolbar, menu and policy taps to the presenter. The presenter pushes the profile, the QR bitmap
 * and error messages back through showProfile, showQrCode and showError. attach and detach follow
 * the screen lifecycle, and the presenter answers back presses. setPresenter must run before the
 * view appears or any of these taps happen.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter.RefreshListener;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.menu.ToolbarMenuInflater;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgePresenter;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfilePresenter;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfileView;
import com.allenex.openplant1.mercurydevelios.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Представление полей профиля
 */
final class ProfileCardView extends ConstraintLayout implements ConfirmationView, RefreshListener, ContentView, ProfileView {
    private final ImageView photoView;
    private final TextView nameView;
    private final TextView companyView;
    private final TextView positionView;
    private final View scrollView;
    private final ImageView qrCodeView;

    private ProfilePresenter presenter;

    public ProfileCardView(Context context) {
        this(context, null);
    }

    public ProfileCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Card), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_profile_card, this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.profile_card_toolbar);
        toolbar.setNavigationPresenter(new ToolbarBadgePresenter(getContext()));
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        toolbar.setMenuInflater(new ToolbarMenuInflater(getContext()));
        toolbar.inflateMenu(R.menu.m_profile_card);
        toolbar.setNavigationOnClickListener(v -> presenter.onCloseClicked());

        photoView = (ImageView) findViewById(R.id.profile_card_photo);
        nameView = (TextView) findViewById(R.id.profile_card_name);
        companyView = (TextView) findViewById(R.id.profile_card_company);
        positionView = (TextView) findViewById(R.id.profile_card_position);
        scrollView = findViewById(R.id.profile_card_scroll_view);

        qrCodeView = (ImageView) findViewById(R.id.profile_card_code);

        findViewById(R.id.profile_card_policy).setOnClickListener(v -> presenter.onPolicyClicked());

        // This listener runs once. It removes itself first, then sets the content's height to the
        // scroll view's measured height so the content fills the visible scroll area. Without the
        // removal it would run again on every later layout change.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ProfileCardView.this.removeOnLayoutChangeListener(this);
                final View content = findViewById(R.id.profile_card_content);
                final ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                layoutParams.height = scrollView.getHeight();
                content.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Задает презентер
     *
     * @param presenter презентер
     */
    public void setPresenter(ProfilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProfile(EventEntity profile) {
        // Cancelling first stops a slower earlier load from overwriting this profile's photo or
        // avatar.
        Picasso.get().cancelRequest(photoView);

        if (!TextUtils.isEmpty(profile.getPhoto())) {
            // photoView serves both as the target and, cast, as the Picasso Transformation, so its
            // class must implement Transformation. fit and centerCrop scale and crop the image to
            // the view's size, and the avatar covers both loading and failure.
            Picasso.get()
                    .load(profile.getPhoto())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .fit()
                    .centerCrop()
                    .transform((Transformation) photoView)
                    .into((android.widget.ImageView) photoView);
        } else {
            photoView.setImageResource(R.drawable.avatar);
        }

        nameView.setText(ContactFormatter.format(profile.getFirstName(), profile.getLastName()));
        companyView.setText(profile.getCompany());
        // GONE removes empty company and position lines from the layout instead of leaving blank
        // space.
        companyView.setVisibility(TextUtils.isEmpty(profile.getCompany()) ? GONE : VISIBLE);
        positionView.setText(profile.getPosition());
        positionView.setVisibility(TextUtils.isEmpty(profile.getPosition()) ? GONE : VISIBLE);
    }

    @Override
    public void showQrCode(Bitmap qrBitmap) {
        qrCodeView.setImageBitmap(qrBitmap);
        // Cancelling a running fade first lets repeated QR updates restart it. Each run fades
        // alpha to 1 over 200 ms.
        qrCodeView.animate().cancel();
        qrCodeView.animate().alpha(1).setDuration(200L);
    }

    @Override
    public void showError(int messageRes) {
        // Acknowledging the message sends the user back through presenter.onBackPressed, whose
        // result is not used here.
        new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> presenter.onBackPressed())
                .show();
    }

    @Override
    public boolean onBackPressed() {
        return presenter.onBackPressed();
    }

    /**
     * Returns true only for the edit item and leaves every other menu item unhandled.
     */
    private boolean onMenuItemClicked(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.edit:
                presenter.onEditClicked();
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void onViewAppeared() {
        // Attaching on appearance and detaching on disappearance tie the presenter's subscriptions
        // to the view being visible.
        presenter.attach(this);
    }

    @Override
    public void onViewDisappeared() {
        presenter.detach();
    }

    @Override
    public String getScreenName() {
        // Fixed screen name reported through ConfirmationView.
        return "Profile: QR-code";
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.unregister(this);
    }
}
