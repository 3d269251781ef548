package pin;

/**
 * Intent extras read by the PIN setting and PIN verify screens.
 */
public abstract class PinExtras {
    public static final String BIZ_KEY = "pin.bizKey";
    public static final String PLUGIN_NAME = "pin.pluginName";
}
