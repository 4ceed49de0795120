package com.allenex.eventicious.ui.photo;

import io.reactivex.Observable;

/**
 * Обеспечивает интеракции для MVP просмотра фото
 */
public interface PhotoContract {
    /**
     * Слой данных
     */
    interface PhotoDataSource {
        /**
         * Осуществляет поиск и загрузку фото
         *
         * @return стрим адресов фото
         */
        Observable<String> fetchPhoto();

        /**
         * Возвращает адрес placeholder'а
         *
         * @return стрим адреса placeholder'а
         */
        Observable<String> getPlaceholder();
    }

    /**
     * Презентер для обеспечения логики просмотра фото
     */
    interface PhotoPresenterContract {
        /**
         * Подключается к отображению
         */
        void attach(PhotoViewContract view);

        /**
         * Отключается от отображения
         */
        void detach();

        /**
         * Начинает/продолжает загрузку фото
         */
        void loadPhoto();

        /**
         * Вызывается, когда изображение загружено
         */
        void onImageLoaded();

        /**
         * Вызывается, когда загрузка изображения не удалась
         *
         * @param e ошибка
         */
        void onLoadFailed(Throwable e);
    }

    /**
     * Интерфейс отображения фото
     */
    interface PhotoViewContract {
        /**
         * Задает заголовок фото
         *
         * @param title заголовок фото
         */
        void setTitle(String title);

        /**
         * Задает фото
         *
         * @param photoUrl адрес фото
         */
        void setPhoto(String photoUrl);

        /**
         * Показывает прогресс загрузки фото
         */
        void showProgress();

        /**
         * Скрывает прогресс загрузки фото
         */
        void hideProgress();

        /**
         * Показывает заглушку ошибки загрузки фото
         */
        void showError();

        /**
         * Скрывает заглушку ошибки фото
         */
        void hideError();
    }
}
