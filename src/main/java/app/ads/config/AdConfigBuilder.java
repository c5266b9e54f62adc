/*
 * Builds a new AdSettings from a given one, keeping each string that is non-empty and each number
 * that is above zero, and otherwise taking a default. The five builders differ only in where the
 * width and height and their defaults come from: app dimension resources, the display width, or
 * unconverted raw values. Encoding, MIME type, update interval and timeout defaults come from app
 * resources in every builder, and extras are passed through unchanged. Each field except extras
 * goes through chooseValid with one of the two shared validators.
 */
package app.ads.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import resources.DimensionResources;
import app.resources.IntegerResources;
import app.resources.StringResources;
import app.display.DisplayUtils;
import units.SizeConverter;
import model.AdSettings;

public class AdConfigBuilder {

    public final SizeConverter sizeConverter;
    public final StringValidator stringValidator = new StringValidator();
    public final NumberValidator numberValidator = new NumberValidator();
    public final Resources resources;
    /**
     * Read once in the constructor, and withScreenWidthSize takes its width and height defaults
     * from it.
     */
    public final DisplayMetrics displayMetrics;

    /**
     * All three dependencies are taken from the given context here and kept for the builder's
     * lifetime.
     */
    public AdConfigBuilder(Context context) {
        this.sizeConverter = new SizeConverter(context);
        this.resources = context.getResources();
        this.displayMetrics = DisplayUtils.getDisplayMetrics(context);
    }

    /**
     * The int is boxed to Integer, which NumberValidator checks as a Number, so 0 or -5 yields
     * defaultValue and 300 is returned as is.
     */
    public final int chooseValidInt(int value, int defaultValue) {
        return chooseValid(value, defaultValue, numberValidator);
    }

    /**
     * Type must extend the validator's Parent type, so an Integer can be checked by a Validator of
     * Number while the result keeps its Integer type. The default is returned without any check,
     * even if it would itself fail validation.
     */
    public final <Parent, Type extends Parent> Type chooseValid(Type value, Type defaultValue, Validator<Parent> validator) {
        return validator.isValid(value) ? value : defaultValue;
    }

    /**
     * Null and empty strings both yield defaultValue, since StringValidator rejects both.
     */
    public final String chooseValidString(String value, String defaultValue) {
        return chooseValid(value, defaultValue, stringValidator);
    }

    /**
     * Returns a copy of the settings with missing values replaced by the defaults,
     * using the default ad size.
     */
    public AdSettings withDefaultSize(AdSettings settings) {
        // Every default is looked up before its check, even when the setting's own value ends up
        // being used. Width and height pass through sizeConverter first, and a converted result is
        // kept only if it is above zero. getDimension returns pixels as a float and the cast
        // truncates it, so 320.75 becomes 320.
        return new AdSettings(
                chooseValidString(settings.getEncoding(), resources.getString(StringResources.default_encoding)),
                chooseValidString(settings.getMimeType(), resources.getString(StringResources.default_mime_type)),
                settings.getExtras(),
                chooseValidInt(sizeConverter.convert(settings.getWidth()), (int)resources.getDimension(DimensionResources.default_ad_width)),
                chooseValidInt(sizeConverter.convert(settings.getHeight()), (int)resources.getDimension(DimensionResources.default_ad_height)),
                chooseValidInt(settings.getUpdateIntervalMillis(), resources.getInteger(IntegerResources.default_ad_update_interval_millis)),
                chooseValidInt(settings.getTimeoutMillis(), resources.getInteger(IntegerResources.default_ad_timeout_millis)));
    }

    /**
     * Returns a copy of the settings with missing values replaced by the defaults,
     * using the screen width and two thirds of it as the height.
     */
    public AdSettings withScreenWidthSize(AdSettings settings) {
        // The defaults are the display width in pixels and two thirds of it, computed with integer
        // division after the multiplication: a width of 1080 gives 720, and 1000 gives 666.
        return new AdSettings(
                chooseValidString(settings.getEncoding(), resources.getString(StringResources.default_encoding)),
                chooseValidString(settings.getMimeType(), resources.getString(StringResources.default_mime_type)),
                settings.getExtras(),
                chooseValidInt(sizeConverter.convert(settings.getWidth()), displayMetrics.widthPixels),
                chooseValidInt(sizeConverter.convert(settings.getHeight()), displayMetrics.widthPixels * 2 / 3),
                chooseValidInt(settings.getUpdateIntervalMillis(), resources.getInteger(IntegerResources.default_ad_update_interval_millis)),
                chooseValidInt(settings.getTimeoutMillis(), resources.getInteger(IntegerResources.default_ad_timeout_millis)));
    }

    /**
     * Returns a copy of the settings with missing values replaced by the defaults,
     * using the full ad size. Width and height are taken without conversion.
     */
    public AdSettings withFullAdSize(AdSettings settings) {
        // Unlike the other builders, width and height skip sizeConverter, so a raw value above
        // zero is kept exactly as given.
        return new AdSettings(
                chooseValidString(settings.getEncoding(), resources.getString(StringResources.default_encoding)),
                chooseValidString(settings.getMimeType(), resources.getString(StringResources.default_mime_type)),
                settings.getExtras(),
                chooseValidInt(settings.getWidth(), (int)resources.getDimension(DimensionResources.default_full_ad_width)),
                chooseValidInt(settings.getHeight(), (int)resources.getDimension(DimensionResources.default_full_ad_height)),
                chooseValidInt(settings.getUpdateIntervalMillis(), resources.getInteger(IntegerResources.default_ad_update_interval_millis)),
                chooseValidInt(settings.getTimeoutMillis(), resources.getInteger(IntegerResources.default_ad_timeout_millis)));
    }

    /**
     * Returns a copy of the settings with missing values replaced by the defaults,
     * using the list ad size.
     */
    public AdSettings withListAdSize(AdSettings settings) {
        // Same flow as withDefaultSize, with the list ad dimensions as the size defaults.
        return new AdSettings(
                chooseValidString(settings.getEncoding(), resources.getString(StringResources.default_encoding)),
                chooseValidString(settings.getMimeType(), resources.getString(StringResources.default_mime_type)),
                settings.getExtras(),
                chooseValidInt(sizeConverter.convert(settings.getWidth()), (int)resources.getDimension(DimensionResources.default_list_ad_width)),
                chooseValidInt(sizeConverter.convert(settings.getHeight()), (int)resources.getDimension(DimensionResources.default_list_ad_height)),
                chooseValidInt(settings.getUpdateIntervalMillis(), resources.getInteger(IntegerResources.default_ad_update_interval_millis)),
                chooseValidInt(settings.getTimeoutMillis(), resources.getInteger(IntegerResources.default_ad_timeout_millis)));
    }

    /**
     * Returns a copy of the settings with missing values replaced by the defaults,
     * using the medium ad size.
     */
    public AdSettings withMediumAdSize(AdSettings settings) {
        // Same flow as withDefaultSize, with the medium ad dimensions as the size defaults.
        return new AdSettings(
                chooseValidString(settings.getEncoding(), resources.getString(StringResources.default_encoding)),
                chooseValidString(settings.getMimeType(), resources.getString(StringResources.default_mime_type)),
                settings.getExtras(),
                chooseValidInt(sizeConverter.convert(settings.getWidth()), (int)resources.getDimension(DimensionResources.default_medium_ad_width)),
                chooseValidInt(sizeConverter.convert(settings.getHeight()), (int)resources.getDimension(DimensionResources.default_medium_ad_height)),
                chooseValidInt(settings.getUpdateIntervalMillis(), resources.getInteger(IntegerResources.default_ad_update_interval_millis)),
                chooseValidInt(settings.getTimeoutMillis(), resources.getInteger(IntegerResources.default_ad_timeout_millis)));
    }
}
