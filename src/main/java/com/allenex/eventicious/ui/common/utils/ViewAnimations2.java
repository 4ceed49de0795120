package com.allenex.eventicious.ui.common.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.allenex.eventicious.animation.AnimatorCompletable;

import io.reactivex.Completable;

/**
 * Класс, содержащий вспомогательные методы для работы с анимацией View.
 */
public final class ViewAnimations2 {

    /**
     * Оборачивает анимацию появления представления в {@link Completable}.
     *
     * @param view анимируемое представление.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateView(View view) {
        // Nothing is registered on the emitter for disposal, so disposing does not stop the
        // animation. A later onComplete from the callback is dropped.
        return Completable.create(emitter -> ViewAnimations.fadeIn(view, emitter::onComplete));
    }

    /**
     * Оборачивает анимацию появления представления с указанными параметрами в {@link Completable}.
     *
     * @param view    анимируемое представление.
     * @param visible первый параметр анимации.
     * @param height  второй параметр анимации.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateSize(View view, int visible, int height) {
        return Completable.create(emitter -> ViewAnimations.fadeIn(view, visible, height, emitter::onComplete));
    }

    /**
     * Вызывает {@link #animateAlpha(View, int)} со значением 0.
     *
     * @param view анимируемое представление.
     * @return возвращает завершаемый объект.
     */
    public static Completable fadeOut(final View view) {
        // Fades to fully transparent by passing alpha 0.
        return animateAlpha(view, 0);
    }

    /**
     * Оборачивает анимацию исчезновения представления в {@link Completable}.
     *
     * @param view  анимируемое представление.
     * @param alpha параметр анимации.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateAlpha(View view, final int alpha) {
        // The int alpha is passed through to ViewAnimations.fadeOut unchanged.
        return Completable.create(emitter -> ViewAnimations.fadeOut(view, alpha, emitter::onComplete));
    }

    /**
     * Анимирует изменение параметров представления.
     *
     * @param view     анимируемое представление.
     * @param maxWidth максимальная ширина.
     * @param maxHeight максимальная высота.
     * @param durationMs длительность анимации.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateBounds(View view, int maxWidth, int maxHeight, int durationMs) {
        return Completable.create(emitter -> ViewAnimations.fadeOut(view, maxWidth, maxHeight, durationMs, emitter::onComplete));
    }

    /**
     * Анимирует изменение параметров представления.
     *
     * @param view     анимируемое представление.
     * @param maxWidth максимальная ширина.
     * @param maxHeight максимальная высота.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateOffset(View view, int maxWidth, int maxHeight) {
        return Completable.create(emitter -> ViewAnimations.scaleOutWhenVisible(view, maxWidth, maxHeight, emitter::onComplete));
    }

    /**
     * Анимация изменения прозрачности представления.
     *
     * @param target    представление, к которому будет применена анимация.
     * @param alpha     значение конечной прозрачности представления.
     * @param duration  длительность в миллисекундах.
     * @return анимация изменения прозрачности представления.
     */
    public static Completable fadeTo(View target, float alpha, int duration) {
        // Unlike the create-based variants above, disposing this Completable cancels the running
        // animation.
        return new AlphaAnimationCompletable(target, alpha, duration);
    }

    /**
     * Возвращает завершаемый объект, анимирующий появление представления снизу.
     *
     * @param investigationsList анимируемое представление.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateCollapse(View investigationsList) {
        return Completable.create(emitter -> ViewAnimations.showFromBelow(investigationsList, emitter::onComplete));
    }

    /**
     * Возвращает завершаемый объект, анимирующий скрытие представления вверх.
     *
     * @param investigationsList анимируемое представление.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateExpand(View investigationsList) {
        return Completable.create(emitter -> ViewAnimations.hideUpwards(investigationsList, emitter::onComplete));
    }

    /**
     * Возвращает завершаемый объект, анимирующий скрытие представления вверх.
     *
     * @param view     анимируемое представление.
     * @param duration время в миллисекундах.
     * @return возвращает завершаемый объект.
     */
    public static Completable animateWithDuration(View view, final long duration) {
        return Completable.create(emitter -> ViewAnimations.hideUpwardsDelayed(view, duration, emitter::onComplete));
    }

    /**
     * Анимация изменения прозрачности {@link ImageView}.
     *
     * @param view изображение, для которого производится анимация.
     * @param alpha новое значение прозрачности в интервале [0.0F;1.0F]
     * @return анимация, изменяющая прозрачность {@link ImageView}.
     */
    public static Completable fadeImageAlpha(ImageView view, float alpha) {
        //noinspection MagicNumber
        final int intAlpha = (int) (255 * alpha);

        // The target is alpha scaled to 0..255 with truncation, for example 0.5F gives 127. It is
        // compared with the current image alpha.
        final int imageAlpha = view.getImageAlpha();
        // Already at the target: returns at once without creating an animator.
        if (intAlpha == imageAlpha) {
            return Completable.complete();
        }

        // Starts from the current image alpha, so an interrupted fade continues from where it
        // stopped.
        final ValueAnimator animator = ValueAnimator.ofInt(imageAlpha, intAlpha);
        //noinspection MagicNumber
        animator.setDuration(100L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ImageAlphaUpdater(view));

        return new AnimatorCompletable(animator);
    }

    /**
     * Прослушиватель обновления прозрачности для {@link ImageView}.
     */
    private static final class ImageAlphaUpdater
            implements ValueAnimator.AnimatorUpdateListener {

        private final ImageView view;

        /**
         * Создаёт прослушиватель обновления прозрачности для {@link ImageView}.
         *
         * @param view изображение, для которого регистрируется прослушиватель.
         */
        private ImageAlphaUpdater(ImageView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ofInt produces Integer values, so the cast unboxes them.
            final int intValue = (int) animation.getAnimatedValue();
            view.setImageAlpha(intValue);
        }
    }
}
