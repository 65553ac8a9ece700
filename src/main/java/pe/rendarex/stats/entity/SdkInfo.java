package pe.rendarex.stats.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 他アプリのSDKに渡す、このアプリのSDK情報.
 */
public class SdkInfo implements Parcelable {

    public String packageName;
    /**
     * Epoch milliseconds, as SdkInfoStore builds it.
     */
    public long activatedAt;

    public SdkInfo(final String packageName, final long activatedAt) {
        this.packageName = packageName;
        this.activatedAt = activatedAt;
    }

    /**
     * Reads a string then a long, the same order writeToParcel writes them. Changing one side
     * alone corrupts the other.
     */
    protected SdkInfo(final Parcel in) {
        packageName = in.readString();
        activatedAt = in.readLong();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(packageName);
        dest.writeLong(activatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SdkInfo> CREATOR = new Creator<SdkInfo>() {
        @Override
        public SdkInfo createFromParcel(final Parcel in) {
            return new SdkInfo(in);
        }

        @Override
        public SdkInfo[] newArray(final int size) {
            return new SdkInfo[size];
        }
    };
}
