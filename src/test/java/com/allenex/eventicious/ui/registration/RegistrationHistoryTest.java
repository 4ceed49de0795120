/*
 * Writes a two-key Flow history through RegistrationHistory into a Parcel, reads it back with
 * CREATOR and checks that the rebuilt history has the same keys in the same order.
 */
package com.allenex.eventicious.ui.registration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.card.ProfileCardKey;

import flow.History;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationHistoryTest {

    @Test
    public void aHistoryIsRebuiltBottomFirstAlsoAfterAParcel() {
        final History history = History.emptyBuilder().push(new MenuKey()).push(new ProfileCardKey()).build();
        final Parcel parcel = Parcel.obtain();
        new RegistrationHistory(history).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);

        final History rebuilt = RegistrationHistory.CREATOR.createFromParcel(parcel).toFlowHistory();

        assertEquals(keys(history), keys(rebuilt));
    }

    private static List<Object> keys(History history) {
        // The top and the key below it, so both the order and each key's equality are compared.
        return Arrays.asList(history.top(), history.peek(1));
    }
}
