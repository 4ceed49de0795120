/*
 * Shows one photo in a zoomable SubsamplingScaleImageView under a toolbar, with progress and error
 * overlays. The presenter pushes the title, the path and the progress or error state into it.
 * Image load events and taps on the error placeholder go back to the presenter. attach and detach
 * follow the screen lifecycle callbacks, and the view unregisters itself from ViewRegistry when
 * destroyed. setPresenter must be called before the view appears or an image starts loading,
 * because these callbacks use presenter without a null check.
 */
package com.allenex.eventicious.ui.photo;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.allenex.eventicious.services.images.RegionDecoder;
import com.allenex.eventicious.services.images.UriBitmapDecoder;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter.RefreshListener;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.DisplayUtils;
import com.allenex.eventicious.ui.common.utils.ProgressBarTints;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.photo.PhotoContract.PhotoPresenterContract;
import com.allenex.eventicious.ui.photo.PhotoContract.PhotoViewContract;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Отображает фото
 */
public final class PhotoView extends FrameLayout implements RefreshListener, PhotoViewContract {
    private final SubsamplingScaleImageView imageView;
    private final Toolbar toolbar;
    private final View progressView;
    private final View errorView;

    private PhotoPresenterContract presenter;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme wrapper applies the photo style to everything inflated through getContext()
        // below.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Photo), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_map_location, this);

        imageView = (SubsamplingScaleImageView) findViewById(R.id.location_map_image);
        imageView.setDoubleTapZoomStyle(2);
        imageView.setDoubleTapZoomScale(2.0f);

        final int padding = DisplayUtils.dpToPx(8.0f);

        // Reports decoding results to the presenter, which hides progress on success and shows the
        // error overlay on failure.
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                super.onImageLoaded();
                presenter.onImageLoaded();
            }

            @Override
            public void onImageLoadError(Exception e) {
                super.onImageLoadError(e);
                presenter.onLoadFailed(e);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.location_toolbar);
        // bottom is the toolbar's bottom edge in its parent and is used for both the top and
        // bottom padding, so the image starts below the toolbar and stays vertically balanced. For
        // a toolbar ending at 168 px, the image gets 168 px at top and bottom and 8 dp at each
        // side.
        toolbar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                imageView.setPaddingRelative(padding, bottom, padding, bottom));

        progressView = findViewById(R.id.location_progress_container);
        errorView = findViewById(R.id.location_error_container);
        // Tapping the error placeholder retries the whole fetch through the presenter.
        findViewById(R.id.location_error_placeholder).setOnClickListener(v -> presenter.loadPhoto());
        final ProgressBar progress = (ProgressBar) findViewById(R.id.location_progress);
        ProgressBarTints.setIndeterminateTint(progress, ContextCompat.getColor(getContext(), R.color.lightish_blue));
    }

    /**
     * Задает презентер
     *
     * @param presenter презентер
     */
    public void setPresenter(PhotoPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewAppeared() {
        presenter.attach(this);
    }

    @Override
    public void onViewDisappeared() {
        presenter.detach();
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.unregister(this);
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setPhoto(String path) {
        // Both decoder factories are set before setImage so that the load setImage starts uses
        // them. The bitmap decoder is built with the same path.
        imageView.setRegionDecoderFactory(RegionDecoder::new);
        imageView.setBitmapDecoderFactory(() -> new UriBitmapDecoder(path));
        imageView.setImage(ImageSource.uri(path));
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout.
        progressView.setVisibility(INVISIBLE);
    }

    @Override
    public void showError() {
        errorView.setVisibility(VISIBLE);
    }

    @Override
    public void hideError() {
        errorView.setVisibility(INVISIBLE);
    }
}
