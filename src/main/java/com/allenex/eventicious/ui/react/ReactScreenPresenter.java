/*
 * Drives the React screen. On attach it sets the title, then either loads the component or asks
 * for overlay permission. Resume and the permission result load again whenever permission is
 * granted. A load runs the model's Single on the io scheduler and delivers results on the main
 * thread, where progress is hidden before the component or the error is shown. detach drops the
 * view and disposes pending loads, so later results are not delivered.
 */
package com.allenex.eventicious.ui.react;

import com.allenex.eventicious.ui.react.ReactContract.BackNavigation;
import com.allenex.eventicious.ui.react.ReactContract.ReactModel;
import com.allenex.eventicious.ui.react.ReactContract.ReactPresenter;
import com.allenex.eventicious.ui.react.ReactContract.ReactView;

final class ReactScreenPresenter implements ReactPresenter {
	private final ReactModel model;
	private final BackNavigation backNavigation;

	/**
	 * Holds every load subscription. clear() in detach disposes them but keeps the container
	 * usable for the next attach.
	 */
	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	private ReactView view;

	//--------------------------------------------------------------------------------------------
	// Creation

	ReactScreenPresenter(ReactModel model, BackNavigation backNavigation) {
		this.model = model;
		this.backNavigation = backNavigation;
	}

	//--------------------------------------------------------------------------------------------
	// Attachment

	@Override
	public void attach(ReactView view) {
		this.view = view;

		view.setTitle(model.getTitle());

		if (model.hasOverlayPermission()) {
			loadComponentIntoView();
		} else {
			view.showOverlayPermissionRequest();
		}
	}

	@Override
	public void detach() {
		view = null;
		disposables.clear();
	}

	//--------------------------------------------------------------------------------------------
	// Resuming

	@Override
	public void onResume() {
		// Each resume with permission starts a new load and adds another subscription.
		if (model.hasOverlayPermission()) {
			loadComponentIntoView();
		}
	}

	//--------------------------------------------------------------------------------------------
	// Overlay permission

	@Override
	public void onOverlayPermissionResult() {
		if (model.hasOverlayPermission()) {
			loadComponentIntoView();
		} else if (view != null) {
			view.showOverlayPermissionRequest();
		}
	}

	//--------------------------------------------------------------------------------------------
	// Back navigation

	@Override
	public boolean handlesBack() {
		return backNavigation.canHandleBack();
	}

	//--------------------------------------------------------------------------------------------
	// Loading

	private void loadComponentIntoView() {
		// Stops loads triggered by resume or a permission result after detach, when there is no
		// view to update.
		if (view == null) return;

		disposables.add(model.loadComponent()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					view.showProgress();
				})
				.subscribe(
						component -> {
							view.hideProgress();
							view.showReact(component);
						},
						error -> {
							view.hideProgress();
							view.showError();
						}));
	}
}
