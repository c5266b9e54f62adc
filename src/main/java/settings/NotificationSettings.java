package settings;

/**
 * Настройки уведомлений
 */
public interface NotificationSettings {

    /**
     * Доступен ли звук
     */
    boolean isSoundEnabled();

    /**
     * Доступна ли вибрация
     */
    boolean isVibrationEnabled();

    /**
     * Доступно уведомление
     */
    boolean isNotificationEnabled();

    /**
     * Доступны тихие часы
     */
    boolean isQuietHoursEnabled();

    /**
     * Получает язык
     */
    String getLanguage();
}
