package app.navigation;

import android.os.Bundle;

import java.util.TreeSet;

import base.BaseFragment;

/**
 * Tags naming a fragment by its class and arguments, so equal requests find the same fragment.
 */
public final class FragmentTags {

    public static String buildTag(Class<? extends BaseFragment> cls, Bundle bundle) {
        StringBuilder tag = new StringBuilder(cls.getName());
        if (bundle != null) {
            for (String key : new TreeSet<>(bundle.keySet())) {
                tag.append(':').append(key).append('=').append(bundle.get(key));
            }
        }
        return tag.toString();
    }
}
