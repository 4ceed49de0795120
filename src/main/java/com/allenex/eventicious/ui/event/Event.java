package com.allenex.eventicious.ui.event;

import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.services.richtext.HtmlStyle;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

/**
 * MVP contract of an event's own screen: its description and the buttons to open it, buy a ticket
 * or say the user is going.
 */
interface Event {

    enum ButtonState {
        OPEN,
        BUY,
        GOING
    }

    interface View {

        void showEvent(EventInfo info);

        void showRichDescription(CharSequence description);

        void setButtonStates(List<ButtonState> states);

        void showProgress();

        void hideProgress();

        void showError(int messageRes);

        void showSubscribeDialog();
    }

    interface Presenter {

        void attachView(View view);

        void detachView();

        void loadDescription(String description, HtmlStyle style);

        void onButtonClicked(ButtonState type);

        void onStart();

        void onStop();

        boolean onBackPressed();
    }

    interface Model {

        Single<EventInfo> getEventInfo();

        /** Whether the user has said they are going to the event. */
        Single<Boolean> isGoing();

        Single<CharSequence> getRichDescription(String description, HtmlStyle style);

        /** Gets the event ready to be opened, e.g. loads its settings. */
        Completable prepareOpening();

        /** Whether the user may open the event. */
        Single<Boolean> canOpen();

        /** Whether the user must go through the event's sign-in before its menu. */
        Single<Boolean> mustSignIn();

        /** The user's profile in the event; empty when the user has none. */
        Maybe<EventEntity> getParticipant();

        /** Whether the user's profile may be contacted by others. */
        Single<Boolean> canContact();

        /** Completes once the event's state on the server has changed. */
        Completable stateChanges();

        void onStart();

        void onStop();
    }

    interface Router {

        void openParticipant();

        void editParticipant();

        void showNotGoing();

        void hideEvent();

        void buyTicket(String url);

        boolean goBack();
    }
}
