/*
 * Declares the parts of the React screen. The view is what the presenter drives. The presenter
 * covers attach, detach, resume, permission results and back presses. The model supplies the
 * title, the permission state and the component to load, and BackNavigation decides whether a back
 * press is consumed.
 */
package com.allenex.eventicious.ui.react;

import android.os.Bundle;

import com.allenex.eventicious.api.events.components.ReactNativeComponent;

interface ReactContract {
	interface ReactView {
		void setTitle(String title);
		void showProgress();
		void hideProgress();
		/**
		 * Receives the component loaded by the model; for a ZIP component its path is the unpacked
		 * index.bundle file.
		 */
		void showReact(ReactModel.ReactComponent model);
	    void showError();
		void showOverlayPermissionRequest();
	}

	interface ReactPresenter {
		void attach(ReactView view);
		void detach();

		void onResume();
		void onOverlayPermissionResult();

		/**
		 * True when the screen consumed the back press itself.
		 */
		boolean handlesBack();
	}

	interface BackNavigation {
		boolean canHandleBack();
	}

	interface ReactModel {
		/**
		 * Immutable description of what to run. For ZIP the path is the unpacked index.bundle
		 * file, for LINK it is the configured path, and initialProps is the Bundle passed to the
		 * component.
		 */
		class ReactComponent {
			final ReactNativeComponent.Type type;
			final String path;
			final String componentName;
			final Bundle initialProps;

			ReactComponent(
					ReactNativeComponent.Type type,
					String path,
					String componentName,
					Bundle initialProps) {
				this.type = type;
				this.path = path;
				this.componentName = componentName;
				this.initialProps = initialProps;
			}
		}

		String getTitle();

		boolean hasOverlayPermission();

		/**
		 * May fail, for example on an unsupported type, in which case the view shows an error.
		 */
		io.reactivex.Single<ReactComponent> loadComponent();
	}
}
