/*
 * Shows a Google map beneath a sliding-up panel that displays details of a selected pin. The map
 * is created lazily the first time the view appears: onViewAppeared drives MapView's lifecycle
 * calls and requests the map asynchronously. onMapReady stores the map, applies insets saved while
 * it was pending, reveals it after a short delay and hands it to the presenter. Later appearances
 * reuse the stored map until onViewDestroyed destroys it. Two panel listeners report panel state,
 * shift the map and fade pin decorations. The presenter must be set before the view appears or its
 * buttons are pressed.
 */
package com.allenex.eventicious.ui.map.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.eventicious.ui.common.lifecycle.Lifecycle;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.allenex.openplant1.mercurydevelios.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

final class GlobalMapView extends FrameLayout implements OnMapReadyCallback, Lifecycle,
        BasePresenter.RefreshListener, ActivityService.ViewLifecycle, ActivityService.ViewVisibility, MapContract.PinInfoView {

    //region Constants
    private static final long SHOW_MAP_DELAY = 100;
    //endregion

    //region Views
    private final MapView mapView;
    private final SlidingUpPanelLayout slideUpView;
    private final View pinView;
    private final ScrollView pinScrollable;
    private final TextView pinTitle;
    private final TextView pinText;
    private final View pinShadeTop;
    private final View pinShadeBottom;
    private final FloatingActionButton googleMapButton;
    private MapContract.Presenter presenter;
    //endregion

    //region Fields
    private GoogleMap googleMap;
    /**
     * Insets that arrived before the map was ready; null when nothing is waiting to be applied.
     */
    private Rect pendingMapPadding;
    private final Runnable showMapAction = new Runnable() {
        @Override
        public void run() {
            // Checked when the action runs rather than when it is posted, because the map may have
            // been destroyed during the delay.
            if (googleMap != null) {
                mapView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * While true, touch-down events are consumed before reaching the children, so a tap cannot
     * land on the map or panel mid-transition.
     */
    private boolean shouldSkipTouch = false;
    //endregion

    //region Initialization
    public GlobalMapView(Context context) {
        this(context, null);
    }

    public GlobalMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_map_global, this);

        mapView = (MapView) findViewById(R.id.global_map);

        slideUpView = (SlidingUpPanelLayout) findViewById(R.id.global_map_slide_up);
        slideUpView.addPanelSlideListener(new PanelSlideListener());
        slideUpView.addPanelSlideListener(new PinFadeListener());

        pinView = findViewById(R.id.pin_info_view);
        pinView.setOnClickListener(v -> slideUpView.setPanelState(PanelState.EXPANDED));

        pinScrollable = (ScrollView) findViewById(R.id.pin_info_scrollable);
        pinTitle = (TextView) findViewById(R.id.pin_info_title);
        pinText = (TextView) findViewById(R.id.pin_info_text);
        pinShadeTop = findViewById(R.id.pin_info_shade_top);
        pinShadeBottom = findViewById(R.id.pin_info_shade_bottom);
        googleMapButton = (FloatingActionButton) findViewById(R.id.pin_google_map_button);

        // The lambda reads the presenter field at click time, so it works even though the
        // presenter is set after construction.
        findViewById(R.id.global_map_my_location).setOnClickListener(v -> this.presenter.collapsePanel());
    }
    //endregion

    //region View
    @Override
    public void dispatchContentInsets(int left, int top, int right, int bottom) {
        // Insets are applied to the map as padding at once if it exists; otherwise the latest ones
        // are kept for onMapReady.
        if (googleMap != null) {
            pendingMapPadding = null;
            googleMap.setPadding(left, top, right, bottom);
        } else {
            pendingMapPadding = new Rect(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        slideUpView.requestLayout();
        // onStart here and onStop on detach run only once a map exists; before that,
        // onViewAppeared performs the first start.
        if (googleMap != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (googleMap != null) {
            mapView.onStop();
            mapView.removeCallbacks(showMapAction);
            // The map stays hidden until onViewAppeared or onMapReady posts showMapAction again.
            mapView.setVisibility(View.INVISIBLE);
        }
    }
    //endregion

    //region ViewLifecycle
    @Override
    public void onViewAppeared() {
        presenter.setPinInfoView(this);
        if (googleMap == null) {
            // First appearance: onCreate with no saved state, then onStart and onResume in that
            // order, and only then the async map request.
            mapView.onCreate(null);
            mapView.onStart();
            mapView.onResume();
            mapView.getMapAsync(this);
        } else {
            // A returning view only needs resuming; start was already handled in
            // onAttachedToWindow.
            mapView.onResume();
            mapView.postDelayed(showMapAction, SHOW_MAP_DELAY);
            presenter.setMap(googleMap);
        }
    }

    @Override
    public void onViewDisappeared() {
        presenter.resetView();
        mapView.onPause();
    }

    @Override
    public void onViewDestroyed() {
        mapView.onDestroy();
        // Clearing the map makes the next onViewAppeared rebuild it from onCreate.
        googleMap = null;
    }
    //endregion

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When skipping, ACTION_DOWN returns true without calling super, so children never see it;
        // every other action is dispatched normally.
        return (shouldSkipTouch && ev.getAction() == MotionEvent.ACTION_DOWN)
                || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        presenter.onActivityResult(requestCode, result, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //region OnMapReadyCallback
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is made visible after a short delay
        mapView.postDelayed(showMapAction, SHOW_MAP_DELAY);
        // Stored before the padding is applied, so insets dispatched from here on go straight to
        // the map.
        this.googleMap = googleMap;
        if (pendingMapPadding != null) {
            googleMap.setPadding(
                    pendingMapPadding.left,
                    pendingMapPadding.top,
                    pendingMapPadding.right,
                    pendingMapPadding.bottom);
            pendingMapPadding = null;
        }

        presenter.setMap(googleMap);
    }
    //endregion

    //region PinInfoView
    @Override
    public void showPinInfo(MapContract.MarkerDataSource.ClusterMarkerItem item) {
        // Opening from a collapsed or hidden panel blocks taps until the panel settles in
        // ANCHORED, where the slide listener clears the flag.
        if (slideUpView.getPanelState() != PanelState.EXPANDED
                && slideUpView.getPanelState() != PanelState.ANCHORED) {
            shouldSkipTouch = true;
        }
        pinTitle.setText(item.getTitle());
        pinText.setText(item.getSnippet());
        // The listener is replaced on every call, so the button always selects the pin shown most
        // recently.
        googleMapButton.setOnClickListener(v -> presenter.setSelectedItem(item));
        // Only a collapsed panel opens to the anchor; an expanded or anchored panel keeps its
        // state and just shows the new text.
        if (slideUpView.getPanelState() == PanelState.COLLAPSED) {
            slideUpView.setPanelState(PanelState.ANCHORED);
        }
    }

    @Override
    public void closePinInfo() {
        if (slideUpView.getPanelState() == PanelState.EXPANDED
                || slideUpView.getPanelState() == PanelState.ANCHORED) {
            slideUpView.setPanelState(PanelState.COLLAPSED);
        }
    }

    @Override
    public void showError(int messageResId) {
        new AlertDialog
                .Builder(getContext())
                .setMessage(messageResId)
                .setPositiveButton(R.string.common_ok, DialogListeners.dismiss())
                .show();
    }
    //endregion

    //region Presenter
    public void setPresenter(MapContract.Presenter presenter) {
        this.presenter = presenter;
    }
    //endregion

    //region Nested types
    private class PanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            super.onPanelStateChanged(panel, previousState, newState);

            // The presenter sees every state change, including ones started by user drags.
            presenter.setPanelState(newState);
            if (newState == PanelState.ANCHORED) {
                shouldSkipTouch = false;
            }
        }

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // The flag holds strictly between 0 and 1, so a panel at rest, fully collapsed or
            // expanded, accepts taps again.
            shouldSkipTouch = slideOffset > 0 && slideOffset < 1;
            // The map moves up by half the panel height times the offset; a panel 800 px tall at
            // offset 0.5 lifts the map by 200 px.
            final float offset = -panel.getHeight() * slideOffset / 2;
            mapView.setTranslationY(offset);
        }
    }

    private class PinFadeListener extends SlidingUpPanelLayout.SimplePanelSlideListener {

        float anchorPoint;

        PinFadeListener() {
            TypedValue outValue = new TypedValue();
            // Reads the anchor as a float dimen value, resolving references, since getDimension
            // would treat it as a size.
            getResources().getValue(R.dimen.pin_info_anchor_point, outValue, true);
            anchorPoint = outValue.getFloat();
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            if (newState == PanelState.COLLAPSED) {
                // A collapsed panel is scrolled back to the top, so the next pin opens at its
                // beginning.
                pinScrollable.scrollTo(0, 0);
            }
        }

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // The pin view stops taking clicks once the panel is fully expanded, where its
            // tap-to-expand has no purpose.
            pinView.setClickable(slideOffset < 1);
            // Shades are opaque at the anchor and transparent when fully expanded; with an anchor
            // of 0.5, offset 0.75 gives 0.5, and offsets below the anchor give values above 1.
            final float shingleAlpha = 1 - (slideOffset - anchorPoint) / (1 - anchorPoint);
            pinShadeTop.setAlpha(shingleAlpha);
            pinShadeBottom.setAlpha(shingleAlpha);
            // The button fades in from collapsed up to the anchor and stays opaque above it; with
            // an anchor of 0.5, offset 0.25 gives 0.5.
            final float buttonAlpha = Math.min(slideOffset, anchorPoint) / anchorPoint;
            googleMapButton.setAlpha(buttonAlpha);
        }
    }
    //endregion
}
