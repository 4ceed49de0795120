package com.allenex.eventicious.ui.common.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.TintableBackgroundView;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.UiServices;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.eventicious.utils.keyboard.KeyboardHeightAction;
import com.allenex.eventicious.utils.keyboard.KeyboardHeightAction;
import com.allenex.eventicious.utils.keyboard.KeyboardHeightObservable;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Класс, содержащий вспомогательные методы для работы с View.
 */
public final class ViewHelper {

    /**
     * Применяет к фону представления указанный цвет.
     *
     * @param view  представление, к которому необходимо применить цвет.
     * @param color цвет, который необходимо отображать.
     */
    public static void tintView(View view, int color) {
        // ColorStateList.valueOf makes a list with this one color for every state.
        tintView(view, ColorStateList.valueOf(color));
    }

    /**
     * Применяет к фону представления указанный цвет.
     *
     * @param view  представление, к которому необходимо применить цвет.
     * @param color {@link ColorStateList}, который необходимо отображать.
     */
    public static void tintView(View view, ColorStateList color) {
        // SRC_IN is the default blend mode.
        tintView(view, color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Применяет к фону представления указанный цвет. Режим наложения используется только для API
     * ниже 21, если представление не поддерживает окрашивание фона.
     *
     * @param view  представление, к которому необходимо применить цвет.
     * @param color {@link ColorStateList}, который необходимо отображать.
     * @param mode  режим наложения цвета.
     */
    @SuppressWarnings("ConstantConditions")
    public static void tintView(View view, ColorStateList color, PorterDuff.Mode mode) {
        // A null view is ignored.
        if (view == null) {
            return;
        }

        // On API 21+ or with a TintableBackgroundView the tint list is applied directly, and the
        // mode argument is not used.
        if ((Build.VERSION.SDK_INT >= 21) || view instanceof TintableBackgroundView) {
            ViewCompat.setBackgroundTintList(view, color);
        } else {
            Drawable background = view.getBackground();
            // A view without a background is left as is.
            if (background != null) {
                // Wrapping lets DrawableCompat tint the drawable below API 21. mutate keeps the
                // tint off other views that share the same drawable state.
                background = DrawableCompat.wrap(background).mutate();
                DrawableCompat.setTintList(background, color);
                DrawableCompat.setTintMode(background, mode);
                // The wrapped drawable is set back because wrap may return a different object than
                // the original background.
                view.setBackground(background);
            }
        }
    }

    /**
     * Если представление находится во {@link ViewGroup}, то отключает на время изменения его
     * видимости возможность получения фокуса.
     *
     * @param view       изменяемое представление.
     * @param visibility устанавливаемая видимость.
     */
    public static void setVisibilityBlockingFocus(View view, int visibility) {
        // Focus is blocked only when the parent is a ViewGroup. Otherwise the visibility is simply
        // applied.
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) parent;

            int oldFocus = viewGroup.getDescendantFocusability(); // save focus
            // Blocking descendant focus stops the parent from moving focus among its children
            // while the view appears or disappears. The previous mode is restored right after.
            viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            view.setVisibility(visibility);
            viewGroup.setDescendantFocusability(oldFocus); // restore focus
        } else {
            view.setVisibility(visibility);
        }
    }

    /**
     * Добавляет {@link View.OnFocusChangeListener} объекту. Если до вызова метода был установлен
     * listener, то результирующий listener будет вызывать наблюдателей в порядке добавления.
     *
     * @param view     представление добавления listener'а.
     * @param listener добавляемый listener.
     */
    public static void addFocusChangeListener(View view, View.OnFocusChangeListener listener) {

        // If a composite is already installed, the new listener is appended to it. Otherwise a
        // composite replaces the current listener.
        View.OnFocusChangeListener prevListener = view.getOnFocusChangeListener();
        if (prevListener instanceof CompositeFocusChangeListener) {
            final CompositeFocusChangeListener compositeListener = CompositeFocusChangeListener.class.cast(prevListener);
            compositeListener.addListener(listener);
        } else {
            final CompositeFocusChangeListener compositeListener = new CompositeFocusChangeListener();
            view.setOnFocusChangeListener(compositeListener);
            if (prevListener != null) {
                // An existing plain listener is kept as the first entry, so it still fires before
                // the new one.
                compositeListener.addListener(prevListener);
            }
            compositeListener.addListener(listener);
        }
    }

    /**
     * Удаляет {@link View.OnFocusChangeListener} из объекта. Listener может быть удалён только в
     * случае, если представлению был установлен составной listener методом
     * {@link #addFocusChangeListener(View, View.OnFocusChangeListener)}.
     *
     * @param view     представление, из которого удаляется listener.
     * @param listener удаляемый listener.
     */
    public static void removeFocusChangeListener(View view, View.OnFocusChangeListener listener) {
        final View.OnFocusChangeListener prevListener = view.getOnFocusChangeListener();

        // Only a composite installed by addFocusChangeListener supports removal.
        if (prevListener instanceof CompositeFocusChangeListener) {
            final CompositeFocusChangeListener compositeListener = CompositeFocusChangeListener.class.cast(prevListener);
            compositeListener.removeListener(listener);
        } else {
            // A plain listener is left in place and only a debug message is logged.
            Logger.d("ViewUtils", "#removeOnFocusChangeListener(): can't remove listener from non-composite listener");
        }
    }

    /**
     * Подписывается на изменения высоты открытой клавиатуры для указанного представления.
     *
     * @param rootView представление, для которого отслеживается клавиатура.
     * @return подписка на изменения.
     */
    public static Disposable subscribeKeyboardHeight(final View rootView) {
        // Each height change is handled by a KeyboardHeightConsumer bound to the same root view.
        return observeKeyboardHeight(rootView, new KeyboardHeightAction(rootView)).subscribe();
    }

    /**
     * Создаёт поток, оповещающий об изменениях высоты открытой клавиатуры для указанного
     * представления.
     *
     * @param rootView представление, для которого отслеживается клавиатура.
     * @return поток, оповещающий о высоте клавиатуры.
     */
    public static Observable<Integer> keyboardHeightChanges(final View rootView) {
        // The window comes from the UiServices of the view's context, so that context must provide
        // them.
        return KeyboardHeightObservable.create(rootView, UiServices.from(rootView.getContext()).getWindowService().getWindow())
                .doOnNext(new KeyboardHeightAction(rootView));
    }

    /**
     * Создаёт поток изменений высоты открытой клавиатуры для указанного представления, передающий
     * каждое значение указанному обработчику.
     *
     * @param rootView                представление, для которого отслеживается клавиатура.
     * @param onKeyboardHeightChanged обработчик высоты клавиатуры.
     * @return поток, оповещающий о высоте клавиатуры.
     */
    public static Observable<Integer> observeKeyboardHeight(
            final View rootView,
            final Consumer<Integer> onKeyboardHeightChanged) {
        // Same source stream as keyboardHeightChanges, but with the caller's consumer attached.
        return KeyboardHeightObservable.create(rootView, UiServices.from(rootView.getContext()).getWindowService().getWindow())
                .doOnNext(onKeyboardHeightChanged);
    }

    /**
     * Hides the keyboard whenever the user starts dragging the list, while subscribed. Emits the
     * list's scroll states.
     */
    public static Observable<Integer> hideKeyboardOnScroll(final RecyclerView recyclerView) {
        return Observable.create(emitter -> {
            final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        KeyboardUtils.hideKeyboard(view.getRootView().findFocus());
                    }
                    emitter.onNext(newState);
                }
            };
            recyclerView.addOnScrollListener(listener);
            emitter.setCancellable(() -> recyclerView.removeOnScrollListener(listener));
        });
    }
}
