/*
 * Device maker, model and Android release, read from Build at construction.
 */
package device;

import android.os.Build;

public class DeviceInfo {
    public final String manufacturer = Build.MANUFACTURER;
    public final String model = Build.MODEL;
    public final String os = "android " + Build.VERSION.RELEASE;
}
