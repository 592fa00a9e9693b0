/*
 * Abstract base of a field-tagged serializer. Subclasses supply typed read and write primitives,
 * field framing (setOutputField, closeField, readField) and nested sub-parcels. The constructor
 * only stores the three cache maps it is given, so a sub-parcel can share its parent's caches.
 */
package b.t;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Reads and writes versioned fields; VersionedParcelParcel frames them in a Parcel. The maps cache
 * the reflective read and write methods and the parcelizer classes.
 */
public abstract class VersionedParcel {

    public final ArrayMap<String, Method> mReadCache;

    public final ArrayMap<String, Method> mWriteCache;

    public final ArrayMap<String, Class> mParcelizerCache;

    public VersionedParcel(ArrayMap<String, Method> readMethodMap, ArrayMap<String, Method> writeMethodMap,
               ArrayMap<String, Class> parcelizerMap) {
        mReadCache = readMethodMap;
        mWriteCache = writeMethodMap;
        mParcelizerCache = parcelizerMap;
    }

    public abstract void closeField();

    public abstract VersionedParcel createSubParcel();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    public abstract CharSequence readCharSequence();

    /**
     * Reports whether the field with this id is present, leaving the reader just after its header
     * when the header is read here.
     */
    public abstract boolean readField(int fieldId);

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    /**
     * Starts a new field with this id on the write side; closeField finishes the last one.
     */
    public abstract void setOutputField(int fieldId);

    public abstract void writeBoolean(boolean value);

    public abstract void writeByteArray(byte[] value);

    public abstract void writeCharSequence(CharSequence value);

    public abstract void writeInt(int value);

    public abstract void writeParcelable(Parcelable value);

    public abstract void writeString(String value);
}
