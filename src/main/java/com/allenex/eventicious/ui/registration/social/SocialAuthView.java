/*
 * Layout holding the Facebook and VK login buttons, driven entirely by a
 * SocialAuthContract.Presenter: clicks and activity results are forwarded to it, and it calls back
 * to toggle button visibility, block visibility and the enabled state. Window attach and detach
 * bind and unbind the presenter, except in the layout editor.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.allenex.openplant1.mercurydevelios.R;

public final class SocialAuthView extends ConstraintLayout implements SocialAuthContract.View {

    private final View facebookButton;
    private final View vkontakteButton;

    private SocialAuthContract.Presenter presenter;

    public SocialAuthView(Context context) {
        this(context, null);
    }

    public SocialAuthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialAuthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden, so the block appears only once the presenter receives registration types
        // that include a supported provider.
        setVisibility(GONE);

        inflate(getContext(), R.layout.v_auth_social, this);

        // requireViewById throws if the layout lacks the id, so a missing button fails at
        // construction rather than on the first click.
        facebookButton = ViewCompat.requireViewById(this, R.id.auth_social_facebook);
        facebookButton.setOnClickListener(v -> presenter.onFacebookClick());

        vkontakteButton = ViewCompat.requireViewById(this, R.id.auth_social_vkontakte);
        vkontakteButton.setOnClickListener(v -> presenter.onVkontakteClick());

        // In the layout editor no presenter is set, so both buttons are shown for preview, and
        // attach and detach skip the presenter.
        if (isInEditMode()) {
            setFacebookButtonVisible(true);
            setVkontakteButtonVisible(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            presenter.attach(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            presenter.detach();
        }
    }

    @Override
    public void setPresenter(SocialAuthContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setFacebookButtonVisible(boolean visible) {
        facebookButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setVkontakteButtonVisible(boolean visible) {
        vkontakteButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setViewVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // ViewGroup.setEnabled does not propagate to children, so each button is enabled or
        // disabled explicitly.
        super.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        vkontakteButton.setEnabled(enabled);
    }
}
