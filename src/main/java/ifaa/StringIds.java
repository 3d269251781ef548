package ifaa;

import com.valmeza.etas.R;

/**
 * These fields are mutable statics, not compile-time constants, so they cannot be switch case
 * labels. Field indices run consecutively while values skip, e.g. 2131558447 to 2131558449.
 */
public abstract class StringIds {

    public static int stringId1 = 2131558443;
    public static int stringId2 = 2131558444;
    public static int stringId3 = 2131558445;
    public static int stringId4 = 2131558446;
    public static int stringId5 = 2131558447;
    public static int stringId6 = 2131558449;
    public static int stringId7 = 2131558450;
    public static int stringId8 = 2131558451;
    public static int stringId9 = 2131558453;
    public static int stringId10 = 2131558454;
    public static int stringId11 = 2131558455;
    public static int stringId12 = 2131558456;
    public static int stringId13 = 2131558464;
    public static int stringId14 = 2131558467;
    public static int stringId15 = 2131558468;
    public static int stringId16 = 2131558469;
    public static int stringId17 = 2131558470;
    public static int stringId18 = 2131558471;
    public static int stringId19 = 2131558478;
    public static int stringId20 = 2131558479;
    public static int stringId21 = 2131558484;
    public static int stringId22 = 2131558486;
    public static int stringId23 = 2131558487;

    public static int error_auth_fail = R.string.error_auth_fail;
    public static int face_status_waiting = R.string.face_status_waiting;
    public static int face_error_not_recognized = R.string.face_error_not_recognized;
    public static int face_error_over_max_count = R.string.face_error_over_max_count;
    public static int face_error_lip_shake_fail = R.string.face_error_lip_shake_fail;
    public static int face_error_auth_success = R.string.face_error_auth_success;
}
