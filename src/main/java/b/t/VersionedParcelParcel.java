/*
 * Implements the field framing on an Android Parcel. Each written field gets an 8-byte header of
 * size and id, and the size is patched in once the next field starts. Reads skip from header to
 * header using those sizes. Typed values go straight to the Parcel's own read and write methods,
 * so within a field the reads must mirror the writes in type and order.
 */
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

    /**
     * Maps a field id to the Parcel position of that field's header; a reused id overwrites the
     * earlier entry.
     */
    public final SparseIntArray mPositionLookup = new SparseIntArray();

    /**
     * Id of the field being written; it is -1 before the first setOutputField, so closeField does
     * nothing until then.
     */
    public int mCurrentField = -1;

    /**
     * Parcel position of the next header to read; each header read advances it by that header's
     * size.
     */
    public int mNextRead = 0;

    /**
     * Id from the most recently read header, -1 until one is read.
     */
    public int mFieldId = -1;

    public final Parcel mParcel;

    public final int mOffset;

    /**
     * Position where this parcel's fields stop; readField reads no header at or past it.
     */
    public final int mEnd;

    public final String mPrefix;

    public VersionedParcelParcel(Parcel parcel) {
        // Reads from the Parcel's current position to the end of its data, with an empty prefix
        // and new caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public VersionedParcelParcel(Parcel parcel, int readPosition, int dataSize, String prefix,
                  ArrayMap<String, Method> readMethodMap,
                  ArrayMap<String, Method> writeMethodMap,
                  ArrayMap<String, Class> mParcelizerMap) {
        super(readMethodMap, writeMethodMap, mParcelizerMap);
        this.mParcel = parcel;
        mOffset = readPosition;
        mEnd = dataSize;
        // Reading starts at the first header, at the given position.
        mNextRead = readPosition;
        mPrefix = prefix;
    }

    @Override
    public VersionedParcel createSubParcel() {
        // The child reads up to the end of the current field, or up to the parent's own end if no
        // field header has been read yet.
        return new VersionedParcelParcel(
                mParcel,
                mParcel.dataPosition(),
                mNextRead == mOffset ? mEnd : mNextRead,
                TextHelper.appendAll(new StringBuilder(), mPrefix, "  "),
                mReadCache,
                mWriteCache,
                mParcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero value reads as true.
        return mParcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int length = mParcel.readInt();
        // A length of -1 marks a null array, as written by writeByteArray().
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            // Parcel.readByteArray needs an array of exactly the written length, which the
            // preceding int supplies.
            mParcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence readCharSequence() {
        // CHAR_SEQUENCE_CREATOR reads back the form that TextUtils.writeToParcel wrote, spans
        // included.
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(mParcel);
    }

    @Override
    public boolean readField(int fieldId) {
        // Walks the field headers (size, id) until the requested id is reached or passed.
        while (mNextRead < mEnd) {
            if (mFieldId == fieldId) {
                return true;
            } else if (String.valueOf(mFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }

            // Each header's size jumps mNextRead from this header to the next one.
            mParcel.setDataPosition(mNextRead);
            // The size int comes first, then the id, matching the order setOutputField writes
            // them.
            int size = mParcel.readInt();
            mFieldId = mParcel.readInt();
            mNextRead += size;
        }

        // Once the data is used up, this tells whether the last header read matches.
        return mFieldId == fieldId;
    }

    @Override
    public int readInt() {
        return mParcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return mParcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return mParcel.readString();
    }

    @Override
    public void writeBoolean(boolean value) {
        // Stored as a full int, so a boolean takes four bytes in the Parcel.
        mParcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] value) {
        // Writes length -1 for null so readByteArray() can give back null.
        if (value != null) {
            mParcel.writeInt(value.length);
            mParcel.writeByteArray(value);
        } else {
            mParcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, mParcel, 0);
    }

    @Override
    public void writeInt(int value) {
        mParcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        mParcel.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        mParcel.writeString(value);
    }

    @Override
    public void closeField() {
        // Writes the size of the field that is being written back into its header.
        if (mCurrentField >= 0) {
            int position = mPositionLookup.get(mCurrentField);
            // The current end of written data marks where this field's data stops.
            int size = mParcel.dataPosition();

            mParcel.setDataPosition(position);
            // The size includes the 8-byte header: a header at 100 with data ending at 120 stores
            // 20.
            mParcel.writeInt(size - position);

            // Returning to the end keeps later writes from landing over the patched header.
            mParcel.setDataPosition(size);
        }
    }

    @Override
    public void setOutputField(int fieldId) {
        // Closes the previous field before starting a new header.
        closeField();
        mCurrentField = fieldId;

        // Remembers where the header starts so closeField can come back to patch its size.
        mPositionLookup.put(fieldId, mParcel.dataPosition());

        // Placeholder size, filled in by closeField() once the field's data has been written.
        mParcel.writeInt(0);
        // Once the id is written the field is open; the last field opened keeps size 0 until
        // closeField is called again after its data.
        mParcel.writeInt(fieldId);
    }
}
