/*
 * Renders the indoor map screen as a zoomable image with a map name label, a selector button, a
 * progress overlay and a tappable error panel. Appear and disappear callbacks attach and detach
 * the presenter, which then pushes names, images and states in through the display methods. Each
 * of the four state methods sets the visibility of all five parts, so the last call decides the
 * whole screen. The image view's own load events switch from progress to the map or to the error
 * panel.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.allenex.eventicious.db.EventDatabase2.PhotoRepository.IndoorMap;
import com.allenex.eventicious.services.images.PicassoDecoder;
import com.allenex.eventicious.services.images.RegionDecoder;
import com.allenex.eventicious.ui.common.lifecycle.Lifecycle;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.eventicious.ui.common.utils.DisplayUtils;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract.MapDisplay;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract.Presenter;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

final class IndoorMapView extends FrameLayout implements Lifecycle, BasePresenter.RefreshListener, MapDisplay {

    private final TextView selectedMapName;

    private final View selectMapNameContainer;

    private final View selectMapsButton;

    private final ProgressBar progressView;

    private final View progressContainer;

    private final View errorContainer;

    private final SubsamplingScaleImageView imageView;

    private final int paddingHorizontal;

    private Presenter presenter;

    /**
     * Replaced for every new image and kept so the previous one can be cancelled.
     */
    private PicassoDecoder picassoDecoder;

    public IndoorMapView(final Context context) {
        this(context, null);
    }

    public IndoorMapView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndoorMapView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Wraps the context in the photo theme so the inflated layout is styled by it.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Photo), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_map_indoor, this);

        paddingHorizontal = DisplayUtils.dpToPx(8.0F);

        imageView = findViewById(R.id.indoor_map_image);
        imageView.setDoubleTapZoomStyle(2);
        imageView.setDoubleTapZoomScale(2f);
        // The map is revealed only once the image view reports the image loaded, and a decode
        // failure shows the image error panel without going through the presenter.
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                showMapContainer();
            }

            @Override
            public void onImageLoadError(final Exception e) {
                showImageError();
            }
        });

        selectedMapName = findViewById(R.id.indoor_selected_map_name);
        selectMapNameContainer = findViewById(R.id.indoor_selected_map_name_container);

        selectMapsButton = findViewById(R.id.indoor_select_map_button);
        // Relies on setPresenter having run before any tap.
        selectMapsButton.setOnClickListener(v -> presenter.openSelector());

        progressView = findViewById(R.id.indoor_progress);
        progressContainer = findViewById(R.id.indoor_progress_container);

        ProgressBarTints.setIndeterminateTint(progressView, android.support.v4.content.ContextCompat.getColor(getContext(), R.color.lightish_blue));

        errorContainer = findViewById(R.id.indoor_error_container);
        // Shows progress at once so the error panel goes away before retry reports back.
        errorContainer.setOnClickListener(v -> {
            showProgress();
            presenter.retry();
        });
    }

    @Override
    public void onViewAppeared() {
        // Attached on every appearance and detached on disappearance, so results arriving while
        // hidden are dropped by the presenter.
        presenter.attachView(this);
    }

    @Override
    public void onViewDisappeared() {
        presenter.detachView();
    }

    void setPresenter(final Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSelectorEnabled(final boolean enabled) {
        selectMapsButton.setEnabled(enabled);
    }

    @Override
    public void showSelector(final List<IndoorMap> maps) {
        final PopupMenu popup = new PopupMenu(getContext(), selectMapsButton, Gravity.TOP);

        // Menu item ids are the hash codes of the map ids
        for (final IndoorMap map : maps) {
            popup.getMenu().add(Menu.NONE, map.getId().hashCode(), Menu.NONE, map.getName());
        }

        popup.setOnMenuItemClickListener(item -> {

            for (final IndoorMap map : maps) {

                // The clicked item is matched back to its map by comparing the same hash code;
                // returning true marks the click handled.
                if (item.getItemId() == map.getId().hashCode()) {
                    presenter.selectMap(map);

                    return true;
                }
            }

            return false;
        });

        popup.show();
    }

    @Override
    public void setSelectedMapImage(final String file) {

        // Release the previous decoder and image before loading a new one
        if (picassoDecoder != null) {
            picassoDecoder.cancel();
            imageView.recycle();
        }

        picassoDecoder = new PicassoDecoder(file);

        // Tiles come from RegionDecoder, while full bitmaps use the decoder made for this file.
        imageView.setRegionDecoderFactory(RegionDecoder::new);
        imageView.setBitmapDecoderFactory(() -> picassoDecoder);

        // Loading is asynchronous; the listener set in the constructor decides what shows next.
        imageView.setImage(ImageSource.uri(file));
    }

    @Override
    public void setSelectedMapName(final String name) {
        selectedMapName.setText(name);
    }

    @Override
    public void showMapsError() {
        // Without a list there is nothing to name or select, so only the error panel shows; the
        // image collapses while the other parts keep their space.
        imageView.setVisibility(GONE);
        selectMapNameContainer.setVisibility(INVISIBLE);
        selectMapsButton.setVisibility(INVISIBLE);
        progressContainer.setVisibility(INVISIBLE);
        errorContainer.setVisibility(VISIBLE);
    }

    @Override
    public void showProgress() {
        imageView.setVisibility(VISIBLE);
        selectMapNameContainer.setVisibility(VISIBLE);
        selectMapsButton.setVisibility(VISIBLE);
        progressContainer.setVisibility(VISIBLE);
        errorContainer.setVisibility(INVISIBLE);
    }

    @Override
    public void showImageError() {
        // Unlike a list error, the name and selector stay visible so another map can still be
        // chosen.
        progressContainer.setVisibility(INVISIBLE);
        imageView.setVisibility(GONE);
        selectMapNameContainer.setVisibility(VISIBLE);
        selectMapsButton.setVisibility(VISIBLE);
        errorContainer.setVisibility(VISIBLE);
    }

    public void showMapContainer() {
        imageView.setVisibility(VISIBLE);
        selectMapNameContainer.setVisibility(VISIBLE);
        selectMapsButton.setVisibility(VISIBLE);
        progressContainer.setVisibility(INVISIBLE);
        errorContainer.setVisibility(INVISIBLE);
    }

    @Override
    public void dispatchContentInsets(final int left, final int top, final int right, final int bottom) {
        // Only the top inset is used, for both top and bottom padding, while each side gets a
        // fixed 8 dp whatever left and right are.
        imageView.setPaddingRelative(paddingHorizontal, top, paddingHorizontal, top);
    }

    @Override
    public void onViewDestroyed() {
        // Removes this view from the shared registry once it is destroyed.
        ViewRegistry.unregister(this);
    }
}
