/*
 * Notification settings in which sound, vibration and quiteHours take the value of on unless
 * given, and categories may be null.
 */
package by.melvono.core.data.preferences

class NotificationsPreferences(val on: Boolean, val sound: Boolean = on,
                               val vibration: Boolean = on, val quiteHours: Boolean = on,
                               val categories: List<Int>?)
