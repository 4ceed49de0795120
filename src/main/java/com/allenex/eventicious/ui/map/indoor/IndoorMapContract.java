/*
 * Declares the three roles of the indoor map screen: a presenter driven by view events, a display
 * it pushes map names, images and progress or error states into, and a repository that streams map
 * lists and resolves an image url to the string the display loads.
 */
package com.allenex.eventicious.ui.map.indoor;

import com.allenex.eventicious.db.EventDatabase2.PhotoRepository.IndoorMap;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

interface IndoorMapContract {

    interface Presenter {

        void attachView(MapDisplay view);

        void detachView();

        void openSelector();

        void selectMap(IndoorMap map);

        void retry();
    }

    interface MapDisplay {

        void setSelectorEnabled(boolean enabled);

        void showSelector(List<IndoorMap> maps);

        void setSelectedMapImage(String file);

        void setSelectedMapName(String name);

        void showMapsError();

        void showProgress();

        void showImageError();
    }

    interface MapRepository {

        Observable<List<IndoorMap>> getMaps();

        Single<String> resolveMapImage(String url);
    }
}
