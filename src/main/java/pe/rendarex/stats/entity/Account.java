package pe.rendarex.stats.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 端末IDなどのアカウント情報.
 */
public class Account implements Parcelable {

    /** 旧 is_temporary カラムの値. */
    public static final int TEMPORARY_FLAG_ON = 1;
    /**
     * These ints carry temporary in a Parcel. On reading, any int other than 1 becomes false.
     */
    public static final int TEMPORARY_FLAG_OFF = 0;

    public String deviceId;
    public String password;
    public boolean temporary;

    public Account(final String deviceId, final String password, final boolean temporary) {
        this.deviceId = deviceId;
        this.password = password;
        this.temporary = temporary;
    }

    /**
     * The read order must match writeToParcel: deviceId, password, then the flag. Otherwise the
     * fields get each other's values.
     */
    protected Account(final Parcel in) {
        deviceId = in.readString();
        password = in.readString();
        temporary = in.readInt() == TEMPORARY_FLAG_ON;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(deviceId);
        dest.writeString(password);
        dest.writeInt(temporary ? TEMPORARY_FLAG_ON : TEMPORARY_FLAG_OFF);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(final Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(final int size) {
            return new Account[size];
        }
    };
}
