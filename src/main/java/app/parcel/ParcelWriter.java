/*
 * Reads and writes keyed entries in a Parcel. Each entry starts with an int size and an int key.
 * The size counts from the start of the size int, so an entry at position p ends at p + size.
 * Reading walks entries forward from position, and writing back-fills each entry's size when the
 * next one starts. a() opens a nested instance over the remaining range.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import Q.a_2;
import n.f_2;

public final class ParcelWriter extends a_2 {
    public final Parcel parcel;
    /**
     * Offset of the next entry header to read; it starts at startPosition.
     */
    public int position;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;

    /**
     * Maps each written key to the parcel offset of its size int, for back-filling.
     */
    public final SparseIntArray entryOffsets = new SparseIntArray();
    /**
     * -1 means no entry is open yet.
     */
    public int openKey = -1;
    public int currentKey = -1; // tracks the key of the entry at `position`

    @Override
    public final ParcelWriter a() {
        // The child starts at the parcel's current data position. If nothing has been read yet, it
        // ends at this instance's endPosition; otherwise it ends at position. It gets a prefix
        // indented by two spaces and is passed the same a, b and c objects.
        return new ParcelWriter(parcel, parcel.dataPosition(),
                position == startPosition ? endPosition : position,
                prefix + "  ", a, b, c);
    }

    public ParcelWriter(Parcel parcel) {
        // The top-level instance covers from the current data position to dataSize, with an empty
        // prefix and three new f_2(0) objects.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new f_2(0), new f_2(0), new f_2(0));
    }

    public ParcelWriter(Parcel parcel, int startPosition, int endPosition, String prefix, f_2 firstMap, f_2 secondMap, f_2 thirdMap) {
        super(firstMap, secondMap, thirdMap);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.prefix = prefix;
    }

    // Walks the entries from `position` until the key is found or passed.
    @Override
    public final boolean e(int key) {
        while (true) {
            if (position >= endPosition) {
                return key == currentKey;
            }
            if (currentKey == key) {
                return true;
            }
            // Keys are compared as strings; with currentKey 3 and key 5, "3" sorts before "5", so
            // the next header is read.
            if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }

            int pos = position;
            parcel.setDataPosition(pos);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            // With an entry at 100 and size 20, the next header is read at 120.
            position = pos + size;
        }
    }

    // Back-fills the size of the previously open entry, then starts a new one.
    @Override
    public final void h(int key) {

        // An entry's size is written only when the next h call starts. For an entry begun at 100
        // when the data position is 120, the value 20 is written at 100 and the position is
        // restored to 120.
        if (openKey >= 0) {
            int size = entryOffsets.get(openKey);
            int pos = parcel.dataPosition();
            parcel.setDataPosition(size);
            parcel.writeInt(pos - size);
            parcel.setDataPosition(pos);
        }
        openKey = key;
        entryOffsets.put(key, parcel.dataPosition());
        // A zero placeholder is written for the size, followed by the key.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
