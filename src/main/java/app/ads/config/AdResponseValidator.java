/*
 * Returns the response unchanged, or null when the response, its content, or the content's extras
 * is missing or empty.
 */
package app.ads.config;

import android.text.TextUtils;

import model.AdResponse;

public class AdResponseValidator {
    public AdResponse validate(AdResponse adResponse) {
        if (adResponse == null || adResponse.getContent() == null || TextUtils.isEmpty(adResponse.getContent().getExtras())) {
            return null;
        }
        else
            return adResponse;
    }

}
