/*
 * Holds int layout ids in reassignable static fields: five literal values, among them
 * gesture_lock, pin_auth and pin_setting, plus fingerprint_dialog and faceauth_main from R.
 */
package ifaa;

import com.valmeza.etas.R;

public abstract class LayoutIds {
    public static int layoutId1 = 2131427356;
    public static int gesture_lock = 2131427357;
    public static int pin_auth = 2131427360;
    public static int pin_setting = 2131427361;
    public static int layoutId5 = 2131427368;

    public static int fingerprint_dialog = R.layout.fingerprint_dialog;
    public static int faceauth_main = R.layout.faceauth_main;
}
