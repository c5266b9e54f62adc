package app.ads.config;

import android.text.TextUtils;

public class StringValidator implements Validator<String> {
    @Override
    /**
     * A string is valid if it isn't null and it isn't empty.
     */
    public boolean isValid(String target) {
        return !TextUtils.isEmpty(target);
    }
}
