/*
 * Checks that a list of PaymentMethod objects survives a round trip through Parceler and an
 * Android Parcel under Robolectric. The list holds the same instance twice, so the round trip must
 * give back two entries. The first entry's fields are then read, and the second entry's code is
 * compared.
 */
package rs.netlink.android.entities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application class is configured so the test needs no app start-up before it parcels
 * the entity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentMethodParcelTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        PaymentMethod card = new PaymentMethod();
        card.setPaymentId(4);
        card.setPaymentCode("card");
        card.setName("Kartica");
        card.setSortOrder(2);
        List<PaymentMethod> twice = new ArrayList<>();
        twice.add(card);
        twice.add(card);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(twice), 0);
        // Rewinds the parcel to the start before reading, because writing left the position at the
        // end of the data.
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(getClass().getClassLoader());
        // Unwrapping turns the Parceler wrapper back into the List<PaymentMethod> that was
        // written.
        List<PaymentMethod> back = Parcels.unwrap(read);

        assertEquals(2, back.size());
        assertEquals("card", back.get(0).getPaymentCode());
        assertEquals(4, back.get(0).getPaymentId());
        assertEquals(2, back.get(0).getSortOrder());
        // toString gives back the value set with setName, so a method shown by its string reads as
        // its name.
        assertEquals("Kartica", back.get(0).toString());
        assertEquals("card", back.get(1).getPaymentCode());
    }
}
