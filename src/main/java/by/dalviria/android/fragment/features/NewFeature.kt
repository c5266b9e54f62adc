/*
 * Parcelable value holding resource ids for an icon attribute, title, summary and action title,
 * plus action and tracking strings. CREATOR rebuilds it from a Parcel through the private
 * constructor, which reads fields in the order writeToParcel writes them.
 */
package by.dalviria.android.fragment.features

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.AttrRes
import androidx.annotation.StringRes

class NewFeature @JvmOverloads
constructor(
    @AttrRes
    val iconRes: Int,
    @StringRes
    val titleRes: Int,
    @StringRes
    val summaryRes: Int,
    @StringRes
    val actionTitleRes: Int,
    val action: String,
    val trackingLabel: String): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewFeature> {
            override fun createFromParcel(source: Parcel): NewFeature {
                return NewFeature(source)
            }
            override fun newArray(size: Int): Array<NewFeature?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(iconRes)
        dest.writeInt(titleRes)
        dest.writeInt(summaryRes)
        dest.writeInt(actionTitleRes)
        dest.writeString(action)
        dest.writeString(trackingLabel)
    }

    // The read order must match writeToParcel exactly: four ints, then two strings. A null string
    // read from the parcel fails here with a NullPointerException because of the !! checks.
    private constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!
    )
}
