/*
 * Parcelable pair of a request code and the Intent to launch. The result contract reads the pair
 * so it can tag the result with the same code.
 */
package com.solrerel.voice.base;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class VfActivityRequest implements Parcelable {
    public final int requestCode;
    public final Intent intent;

    public VfActivityRequest(int requestCode, Intent intent) {
        this.requestCode = requestCode;
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here, int first and then the intent, must match the Parcel constructor's
     * read order. Changing either side alone makes reads return the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeParcelable(intent, flags);
    }

    public VfActivityRequest(Parcel in) {
        requestCode = in.readInt();
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR when rebuilding instances from a Parcel.
     */
    public static final Creator<VfActivityRequest> CREATOR = new Creator<VfActivityRequest>() {
        @Override
        public VfActivityRequest createFromParcel(Parcel in) {
            return new VfActivityRequest(in);
        }

        @Override
        public VfActivityRequest[] newArray(int size) {
            return new VfActivityRequest[size];
        }
    };
}
