/*
 * Holds int string ids in reassignable public static fields, grouped by name: twelve gesture_
 * entries, six numbered stringId entries and five pin_ entries, all literal ints, followed by six
 * error and face entries read from the generated R class.
 */
package ifaa;

import com.valmeza.etas.R;

public abstract class StringIds {

    /**
     * The literal ids rise strictly down the list, from gesture_enroll_again to pin_retry, but
     * they are not contiguous.
     */
    public static int gesture_enroll_again = 2131558443;
    public static int gesture_enroll_failed = 2131558444;
    public static int gesture_confirm_error = 2131558445;
    public static int gesture_too_short = 2131558446;
    public static int gesture_draw = 2131558447;
    public static int gesture_enroll_success = 2131558449;
    public static int gesture_enroll_title = 2131558450;
    public static int gesture_locked = 2131558451;
    public static int gesture_verify_failed = 2131558453;
    public static int gesture_retry = 2131558454;
    public static int gesture_verify_success = 2131558455;
    public static int gesture_verify_title = 2131558456;
    public static int stringId13 = 2131558464;
    public static int stringId14 = 2131558467;
    public static int stringId15 = 2131558468;
    public static int stringId16 = 2131558469;
    public static int stringId17 = 2131558470;
    public static int stringId18 = 2131558471;
    public static int pin_set_failed = 2131558478;
    public static int pin_mismatch = 2131558479;
    public static int pin_locked = 2131558484;
    public static int pin_too_simple = 2131558486;
    public static int pin_retry = 2131558487;

    /**
     * These six follow whatever the generated R class assigns, while the literal entries above
     * keep their values unless code reassigns them.
     */
    public static int error_auth_fail = R.string.error_auth_fail;
    public static int face_status_waiting = R.string.face_status_waiting;
    public static int face_error_not_recognized = R.string.face_error_not_recognized;
    public static int face_error_over_max_count = R.string.face_error_over_max_count;
    public static int face_error_lip_shake_fail = R.string.face_error_lip_shake_fail;
    public static int face_error_auth_success = R.string.face_error_auth_success;
}
