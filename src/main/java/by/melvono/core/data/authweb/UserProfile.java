/*
 * Holds a signed-in user's profile and lets it travel between Android components as a Parcelable.
 * The public constructor sets every field, and a Parcel is written and read back in one fixed
 * field order, so the two methods that touch a Parcel must stay in step. Reading the Parcel goes
 * through CREATOR, which calls the private Parcel constructor.
 */
package by.melvono.core.data.authweb;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfile implements Parcelable {

    /**
     * The "unknown" and empty-name defaults apply only until a constructor runs, and both
     * constructors overwrite them, even with null.
     */
    private String mLogin = "unknown";
    private String mFirstName = "";
    private String mLastName = "";
    private String mUserId;
    private String mSocial;
    private String mSocialType;
    private String mUserEmail;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getSocial() {
        return mSocial;
    }

    public String getSocialType() {
        return mSocialType;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format: login, first name, last name, id, social,
        // social type, email. Any change must be made in the same way in the Parcel constructor
        // below.
        dest.writeString(mLogin);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mUserId);
        dest.writeString(mSocial);
        dest.writeString(mSocialType);
        dest.writeString(mUserEmail);
    }

    public UserProfile(String login, String firstName, String lastName, String userId, String social, String socialType, String userEmail) {
        mLogin = login;
        mFirstName = firstName;
        mLastName = lastName;
        mUserId = userId;
        mSocial = social;
        mSocialType = socialType;
        mUserEmail = userEmail;
    }

    private UserProfile(Parcel in) {
        mLogin = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mUserId = in.readString();
        mSocial = in.readString();
        mSocialType = in.readString();
        mUserEmail = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
