/*
 * Round-trips a VersionedParcelParcel through one Android Parcel. A writer tags each value with a
 * field id through setOutputField and finishes with closeField. A reader built over the rewound
 * parcel must find each id with readField, in order, and then read the value of the same type.
 */
package b.t;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelParcelTest {

    @Test
    public void fieldsWrittenByIdAreReadBackByIdAndAMissingIdIsNot() {
        Parcel parcel = Parcel.obtain();
        VersionedParcelParcel writer = new VersionedParcelParcel(parcel);
        writer.setOutputField(1);
        writer.writeInt(42);
        writer.setOutputField(2);
        writer.writeString("voucher");
        writer.setOutputField(3);
        writer.writeByteArray(new byte[] {7, 8});
        writer.setOutputField(4);
        // A null byte array is written as its own field, and reading it back must give null rather
        // than an empty array.
        writer.writeByteArray(null);
        // Closing the last field is needed before reading; the reader sees only fields that were
        // closed.
        writer.closeField();

        // The writer left the data position at the end, so the parcel is rewound before a second
        // wrapper reads it.
        parcel.setDataPosition(0);
        VersionedParcelParcel reader = new VersionedParcelParcel(parcel);
        assertTrue(reader.readField(1));
        assertEquals(42, reader.readInt());
        assertTrue(reader.readField(2));
        assertEquals("voucher", reader.readString());
        assertTrue(reader.readField(3));
        assertArrayEquals(new byte[] {7, 8}, reader.readByteArray());
        assertTrue(reader.readField(4));
        assertNull(reader.readByteArray());
        // Field 5 was never written, so readField must report it missing instead of reading past
        // the data.
        assertFalse(reader.readField(5));
        parcel.recycle();
    }
}
