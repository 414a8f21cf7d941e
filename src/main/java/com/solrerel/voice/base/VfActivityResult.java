/*
 * Parcelable holding a request code, result code and returned Intent. VfActivityResultContract
 * builds it, and BaseActivity.handleActivityResult unpacks it into onResultReceived.
 */
package com.solrerel.voice.base;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class VfActivityResult implements Parcelable {
    public final int requestCode;
    public final int resultCode;
    public final Intent intent;

    public VfActivityResult(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as requestCode, resultCode, then intent, the same order the Parcel constructor
        // reads. For example, request 7 with result -1 reads back as 7 and -1, and a null intent
        // comes back as null.
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        dest.writeParcelable(intent, flags);
    }

    public VfActivityResult(Parcel in) {
        requestCode = in.readInt();
        resultCode = in.readInt();
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR when rebuilding instances from a Parcel.
     */
    public static final Creator<VfActivityResult> CREATOR = new Creator<VfActivityResult>() {
        @Override
        public VfActivityResult createFromParcel(Parcel in) {
            return new VfActivityResult(in);
        }

        @Override
        public VfActivityResult[] newArray(int size) {
            return new VfActivityResult[size];
        }
    };
}
