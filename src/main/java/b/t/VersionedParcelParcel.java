package b.t;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import app.ui.util.TextHelper;

import java.lang.reflect.Method;

/**
 * Reads and writes fields framed by an (int size, int id) header, where size counts from the
 * header's start to the end of that field's data.
 */
public class VersionedParcelParcel extends VersionedParcel {

    public final SparseIntArray d = new SparseIntArray();

    public int i = -1;

    public int j = 0;

    public int k = -1;

    public final Parcel e;

    public final int f;

    public final int g;

    public final String h;

    public VersionedParcelParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public VersionedParcelParcel(Parcel parcel, int readPosition, int dataSize, String prefix,
                  ArrayMap<String, Method> readMethodMap,
                  ArrayMap<String, Method> writeMethodMap,
                  ArrayMap<String, Class> mParcelizerMap) {
        super(readMethodMap, writeMethodMap, mParcelizerMap);
        this.e = parcel;
        f = readPosition;
        g = dataSize;
        // Reading starts at the first header, at the given position.
        j = readPosition;
        h = prefix;
    }

    @Override
    public VersionedParcel createSubParcel() {
        // The child reads up to the end of the current field, or up to the parent's own end if no
        // field header has been read yet.
        return new VersionedParcelParcel(
                e,
                e.dataPosition(),
                j == f ? g : j,
                TextHelper.appendAll(new StringBuilder(), h, "  "),
                mReadCache,
                mWriteCache,
                mParcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero value reads as true.
        return e.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int length = e.readInt();
        // A length of -1 marks a null array, as written by writeByteArray().
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            e.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    @Override
    public boolean readField(int fieldId) {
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
    public int readInt() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return e.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return e.readString();
    }

    @Override
    public void writeBoolean(boolean value) {
        e.writeInt(value ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] value) {
        // Writes length -1 for null so readByteArray() can give back null.
        if (value != null) {
            e.writeInt(value.length);
            e.writeByteArray(value);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, e, 0);
    }

    @Override
    public void writeInt(int value) {
        e.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        e.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        e.writeString(value);
    }

    @Override
    public void closeField() {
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
    public void setOutputField(int fieldId) {
        // Closes the previous field before starting a new header.
        closeField();
        i = fieldId;

        d.put(fieldId, e.dataPosition());

        // Placeholder size, filled in by closeField() once the field's data has been written.
        e.writeInt(0);
        e.writeInt(fieldId);
    }
}
