/*
 * Rebuilds several parcelable types from a Parcel, with kind choosing the type. createFromParcel
 * and newArray use the same numbering, so one instance creates objects and arrays of a single
 * type, and any kind outside 0 to 8 falls to the boolean wrapper. Each case reads values in a
 * fixed order that has to match the order in which they were written, because a Parcel stores no
 * field names.
 */
package app.tasks;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.b_2;
import androidx.fragment.app.c_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.p_2;
import androidx.fragment.app.r_2;
import androidx.versionedparcelable.ParcelImpl;

import java.util.ArrayList;

import app.coll.Intrinsics;

import result.ActivityResult;
import result.IntentSenderRequest;

import widget.ParcelableBoolean;

public final class ParcelableCreator implements Parcelable.Creator {

    /**
     * Set at construction and never changed; it selects the branch in both methods.
     */
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                SavedState savedState = new SavedState(parcel);
                // After the SavedState constructor has read its part of the parcel, the next int
                // goes into end.
                savedState.end = parcel.readInt();
                return savedState;
            case 1:
                return new ParcelImpl(parcel);
            case 2:
                return new b_2(parcel);
            case 3:
                return new c_2(parcel);
            case 4:
                n_2 info = new n_2();
                info.a = parcel.readString();
                info.b = parcel.readInt();
                return info;
            case 5:
                p_2 managerState = new p_2();
                managerState.e = null;
                managerState.f = new ArrayList();
                managerState.g = new ArrayList();
                // Eight values are read in sequence, so changing or dropping one read shifts every
                // read that follows it.
                managerState.a = parcel.createStringArrayList();
                managerState.b = parcel.createStringArrayList();
                managerState.c = parcel.createTypedArray(b_2.CREATOR);
                managerState.d = parcel.readInt();
                managerState.e = parcel.readString();
                managerState.f = parcel.createStringArrayList();
                managerState.g = parcel.createTypedArrayList(c_2.CREATOR);
                managerState.h = parcel.createTypedArrayList(n_2.CREATOR);
                return managerState;
            case 6:
                return new r_2(parcel);
            case 7:
                Intrinsics.e(parcel, "parcel");
                // The result code comes first.
                int resultCode = parcel.readInt();
                // An int flag precedes the Intent: 0 means none was written and null is used, and
                // any other value means an Intent follows.
                Intent intent = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
                return new ActivityResult(intent, resultCode);
            case 8:
                Intrinsics.e(parcel, "inParcel");
                Parcelable readParcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                Intrinsics.b(readParcelable);
                // The IntentSender and the fill-in Intent are read with their own classes'
                // loaders, and then two ints in constructor-argument order.
                return new IntentSenderRequest((IntentSender) readParcelable, (Intent) parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
            default:
                ParcelableBoolean parcelableBoolean = new ParcelableBoolean(parcel);
                // The flag is stored as one byte, and any nonzero value reads as true.
                parcelableBoolean.value = parcel.readByte() != 0;
                return parcelableBoolean;
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i2) {
        // Mirrors the kinds in createFromParcel so that each array matches the created type; i2 is
        // the array length.
        switch (this.kind) {
            case 0:
                return new SavedState[i2];
            case 1:
                return new ParcelImpl[i2];
            case 2:
                return new b_2[i2];
            case 3:
                return new c_2[i2];
            case 4:
                return new n_2[i2];
            case 5:
                return new p_2[i2];
            case 6:
                return new r_2[i2];
            case 7:
                return new ActivityResult[i2];
            case 8:
                return new IntentSenderRequest[i2];
            default:
                return new ParcelableBoolean[i2];
        }
    }
}
