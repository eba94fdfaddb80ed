package mediatek.android.IoTManager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
