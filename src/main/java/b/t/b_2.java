package b.t;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.ui.util.TextHelper;

import java.lang.reflect.Method;

/**
 * Reads and writes fields framed by an (int size, int id) header, where size counts from the
 * header's start to the end of that field's data.
 */
public class b_2 extends a_2 {

    public final SparseIntArray d = new SparseIntArray();

    public int i = -1;

    public int j = 0;

    public int k = -1;

    public final Parcel e;

    public final int f;

    public final int g;

    public final String h;

    public b_2(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new b.e.a_2<String, Method>(),
                new b.e.a_2<String, Method>(), new b.e.a_2<String, Class>());
    }

    public b_2(Parcel parcel, int readPosition, int dataSize, String prefix,
                  b.e.a_2<String, Method> readMethodMap,
                  b.e.a_2<String, Method> writeMethodMap,
                  b.e.a_2<String, Class> mParcelizerMap) {
        super(readMethodMap, writeMethodMap, mParcelizerMap);
        this.e = parcel;
        f = readPosition;
        g = dataSize;
        // Reading starts at the first header, at the given position.
        j = readPosition;
        h = prefix;
    }

    @Override
    public a_2 b() {
        // The child reads up to the end of the current field, or up to the parent's own end if no
        // field header has been read yet.
        return new b_2(
                e,
                e.dataPosition(),
                j == f ? g : j,
                TextHelper.appendAll(new StringBuilder(), h, "  "),
                a,
                b,
                c_4);
    }

    @Override
    public boolean f() {
        // Any nonzero value reads as true.
        return e.readInt() != 0;
    }

    @Override
    public byte[] g() {
        int length = e.readInt();
        // A length of -1 marks a null array, as written by r().
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            e.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence h() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    @Override
    public boolean i(int fieldId) {
        // Walks the field headers (size, id) until the requested id is reached or passed.
        while (j < g) {
            if (k == fieldId) {
                return true;
            } else if (String.valueOf(k).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }

            // Each header's size jumps j from this header to the next one.
            e.setDataPosition(j);
            int size = e.readInt();
            k = e.readInt();
            j += size;
        }

        // Once the data is used up, this tells whether the last header read matches.
        return k == fieldId;
    }

    @Override
    public int j() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T l() {
        return e.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String n() {
        return e.readString();
    }

    @Override
    public void q(boolean value) {
        e.writeInt(value ? 1 : 0);
    }

    @Override
    public void r(byte[] value) {
        // Writes length -1 for null so g() can give back null.
        if (value != null) {
            e.writeInt(value.length);
            e.writeByteArray(value);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    public void s(CharSequence value) {
        TextUtils.writeToParcel(value, e, 0);
    }

    @Override
    public void t(int value) {
        e.writeInt(value);
    }

    @Override
    public void u(Parcelable value) {
        e.writeParcelable(value, 0);
    }

    @Override
    public void v(String value) {
        e.writeString(value);
    }

    @Override
    public void a() {
        // Writes the size of the field that is being written back into its header.
        if (i >= 0) {
            int position = d.get(i);
            int size = e.dataPosition();

            e.setDataPosition(position);
            // The size includes the 8-byte header: a header at 100 with data ending at 120 stores
            // 20.
            e.writeInt(size - position);

            e.setDataPosition(size);
        }
    }

    @Override
    public void p(int fieldId) {
        // Closes the previous field before starting a new header.
        a();
        i = fieldId;

        d.put(fieldId, e.dataPosition());

        // Placeholder size, filled in by a() once the field's data has been written.
        e.writeInt(0);
        e.writeInt(fieldId);
    }
}
