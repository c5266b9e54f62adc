/*
 * One share target, made of a name, a display label and a weight used for ranking. Instances are
 * sorted heaviest first with ties broken by label, and they compare equal by name and weight.
 * resolveInfo is transient, so Gson stores only name, label and weight; saved instances come back
 * without it.
 */
package by.dalviria.android.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class ShareActivity implements Comparable<ShareActivity> {

    public String packageName = "";
    public String label = "";
    @SerializedName("weight")
    int weight;

    public transient ResolveInfo resolveInfo;

    public ShareActivity(String packageName, int weight) {
        this.packageName = packageName;
        this.weight = weight;
    }

    public ShareActivity(ResolveInfo resolveInfo, PackageManager pm) {
        this.resolveInfo = resolveInfo;
        // The field gets the activity's class name, not its package. ShareManager matches saved
        // names as substrings of this same class name.
        packageName = resolveInfo.activityInfo.name;
        label = resolveInfo.loadLabel(pm).toString();
    }

    @Override
    public int compareTo(ShareActivity another) {
        // Sorts by descending weight. For example, with this at 5 and another at 2, diff is 2 - 5
        // = -3, so this sorts first. Equal weights fall back to label order.
        int diff = another.weight - weight;
        if (diff != 0) {
            return diff;
        }
        return label.compareTo(another.label);
    }

    /**
     * Needs an instance built from a ResolveInfo; the name-and-weight constructor leaves
     * resolveInfo null.
     */
    public Drawable loadIcon(Context context) {
        return resolveInfo.loadIcon(context.getPackageManager());
    }

    public CharSequence loadLabel(Context context) {
        return resolveInfo.loadLabel(context.getPackageManager());
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ShareActivity other = (ShareActivity) obj;
        Log.i("CustomShare", "ShareActivity equals other:" + other + " this:" + this.toString());

        //add package name check , return false if its not matching

             if (!packageName.equals(other.packageName))
            return false;
        // Label is not compared, so entries with the same name and weight are equal whatever their
        // labels.
        if (weight != other.weight)
            return false;
        return true;
    }



    @Override
    public String toString() {
        return "ShareActivity [mLabel=" + label + ", mPackage=" +
                packageName + ", mWeight=" + weight + "]";
    }
}
