/*
 * Keeps R.id values in reassignable statics, so each lookup gets whatever value was last assigned.
 */
package ifaa;

import com.valmeza.etas.R;

/**
 * View ids of the fingerprint and face dialogs, of the gesture and PIN screens and of the PIN
 * windows' number pad. Mutable statics, not final.
 */
public abstract class ViewIds {
    /**
     * Ids for the fingerprint dialog run through hintView.
     */
    public static int fingerprint_status = R.id.fingerprint_status;
    public static int fingerprint_button_cancel = R.id.fingerprint_button_cancel;
    public static int fingerprint_result_layout = R.id.fingerprint_result_layout;
    public static int fingerprint_icon = R.id.fingerprint_icon;
    public static int fingerprint_icon_place_holder = R.id.fingerprint_icon_place_holder;
    public static int button_fallback = R.id.button_fallback;
    public static int button_cancel = R.id.button_cancel;
    public static int hintView = R.id.hintView;
    /**
     * Ids for the face dialog run through default_layout.
     */
    public static int face_status = R.id.face_status;
    public static int circle_view = R.id.circle_view;
    public static int imageFaceAuth = R.id.imageFaceAuth;
    public static int result_layout = R.id.result_layout;
    public static int default_layout = R.id.default_layout;
    /**
     * PasswordHelper finds its number pad by this id. The window's layout must hold a
     * CustomKeyboardView under it.
     */
    public static int keyboardView = R.id.keyboardView;
    /**
     * Ids for the gesture screen run through gestureBackImage.
     */
    public static int gestureStatusText = R.id.gestureStatusText;
    public static int gestureResetText = R.id.gestureResetText;
    public static int gestureLockView = R.id.gestureLockView;
    public static int gestureIndicator = R.id.gestureIndicator;
    public static int gestureBackImage = R.id.gestureBackImage;
    /**
     * Ids for the PIN screen run to the end.
     */
    public static int titleText = R.id.titleText;
    public static int pinTipText = R.id.pinTipText;
    public static int pinInput = R.id.pinInput;
    public static int newPinInput = R.id.newPinInput;
    public static int confirmPinInput = R.id.confirmPinInput;
}
