/*
 * Keeps a device id in memory on one lazily created, double-checked singleton. The id starts as
 * "", which readers treat as absent.
 */
package app.identity;

/**
 * 设备标识持有者，内存态。
 */
public class IdHolder {

    public static volatile IdHolder instance;
    public volatile String deviceId = "";

    public static IdHolder getInstance() {
        if (instance == null) {
            synchronized (IdHolder.class) {
                if (instance == null) {
                    instance = new IdHolder();
                }
            }
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
