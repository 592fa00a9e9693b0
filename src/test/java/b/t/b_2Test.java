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
public class b_2Test {

    @Test
    public void fieldsWrittenByIdAreReadBackByIdAndAMissingIdIsNot() {
        Parcel parcel = Parcel.obtain();
        b_2 writer = new b_2(parcel);
        writer.p(1);
        writer.t(42);
        writer.p(2);
        writer.v("voucher");
        writer.p(3);
        writer.r(new byte[] {7, 8});
        writer.p(4);
        writer.r(null);
        writer.a();

        parcel.setDataPosition(0);
        b_2 reader = new b_2(parcel);
        assertTrue(reader.i(1));
        assertEquals(42, reader.j());
        assertTrue(reader.i(2));
        assertEquals("voucher", reader.n());
        assertTrue(reader.i(3));
        assertArrayEquals(new byte[] {7, 8}, reader.g());
        assertTrue(reader.i(4));
        assertNull(reader.g());
        assertFalse(reader.i(5));
        parcel.recycle();
    }
}
