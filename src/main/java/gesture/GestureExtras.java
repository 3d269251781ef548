package gesture;

/**
 * Intent extras read by the gesture screen.
 */
public abstract class GestureExtras {
    /** boolean: true to enroll a new pattern, false to verify the stored one */
    public static final String ENROLL = "gesture.enroll";
    /** int: the tries left before the gesture locks */
    public static final String RETRIES = "gesture.retries";
    public static final String BIZ_KEY = "gesture.bizKey";
    public static final String PLUGIN_NAME = "gesture.pluginName";
}
