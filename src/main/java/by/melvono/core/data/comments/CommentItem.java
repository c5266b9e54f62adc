/*
 * Carries one comment, with its text, author, time, vote counts and priority, as a Parcelable so
 * it can move between Android components. The Parcel constructor and writeToParcel must use the
 * same field order, and CREATOR links the two.
 */
package by.melvono.core.data.comments;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentItem implements Parcelable {

    private int mId;
    private String mText;
    private String mAuthor;
    private long mDate;
    private int mLikes;
    private int mDislikes;
    private int mPriority;

    public CommentItem() {
    }

    /**
     * Sets only the text, author and date, so the id, likes, dislikes and priority stay 0.
     */
    public CommentItem(String text, String author, long date) {
        mText = text;
        mAuthor = author;
        mDate = date;
    }
    
    public CommentItem(int id, String text, String author, long date, int likes, int dislikes, int priority) {
        this(text, author, date);
        mId = id;
        mLikes = likes;
        mDislikes = dislikes;
        mPriority = priority;
    }
    
    /**
     * Reads id, author, text, date, likes, dislikes and priority, in exactly the order
     * writeToParcel writes them. Author comes before text here, the reverse of the constructor
     * arguments, so swapping them would mix up the two strings.
     */
    public CommentItem(Parcel in) {
        mId = in.readInt();
        mAuthor = in.readString();
        mText = in.readString();
        mDate = in.readLong();
        mLikes = in.readInt();
        mDislikes = in.readInt();
        mPriority = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public long getDate() {
        return mDate;
    }

    public int getDislikes() {
        return mDislikes;
    }

    public int getId() {
        return mId;
    }

    public int getLikes() {
        return mLikes;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getText() {
        return mText;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        out.writeString(mAuthor);
        out.writeString(mText);
        out.writeLong(mDate);
        out.writeInt(mLikes);
        out.writeInt(mDislikes);
        out.writeInt(mPriority);
    }

    public static final Parcelable.Creator<CommentItem> CREATOR
            = new Parcelable.Creator<CommentItem>() {
        public CommentItem createFromParcel(Parcel in) {
            return new CommentItem(in);
        }

        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
}
