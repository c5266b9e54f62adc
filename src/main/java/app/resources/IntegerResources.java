/*
 * Maps readable names to fixed integer values in one final class of static constants, so other
 * code can use a name instead of the raw number; nothing here computes anything or holds changing
 * state.
 */
package app.resources;

public final class IntegerResources {
    public static final int abc_config_activityDefaultDur = 0x7f0a0000;
    public static final int abc_config_activityShortDur = 0x7f0a0001;
    /**
     * Values rise in order but skip numbers, as from 0x7f0a0001 to 0x7f0a0004, so each name is
     * tied to its exact value and not to its position in the list.
     */
    public static final int cancel_button_image_alpha = 0x7f0a0004;
    public static final int config_tooltipAnimTime = 0x7f0a0006;
    public static final int default_ad_timeout_millis = 0x7f0a0007;
    public static final int default_ad_update_interval_millis = 0x7f0a0008;
    public static final int google_play_key = 0x7f0a0011;
    public static final int google_play_services_version = 0x7f0a0012;
    public static final int life_key = 0x7f0a0019;
    public static final int status_bar_notification_info_maxnum = 0x7f0a0027;
    public static final int updatePeriodCource = 0x7f0a002a;
    public static final int updatePeriodNews = 0x7f0a002b;
}
