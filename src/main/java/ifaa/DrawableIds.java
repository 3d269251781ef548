/*
 * Holds int drawable ids in public static fields: twenty-four literal drawableIdN values, then
 * four fingerprint and slogan ids read from the generated R class, then one more literal,
 * key_delete_bg.
 */
package ifaa;

import com.valmeza.etas.R;

public abstract class DrawableIds {
    /**
     * The class is abstract and its fields are not final, so it serves only as a static holder
     * whose values any code may reassign.
     */
    public static int drawableId1 = 2131230821;
    public static int drawableId2 = 2131230825;
    public static int drawableId3 = 2131230831;
    public static int drawableId4 = 2131230833;
    public static int drawableId5 = 2131230835;
    public static int drawableId6 = 2131230837;
    public static int drawableId7 = 2131230846;
    public static int drawableId8 = 2131230850;
    public static int drawableId9 = 2131230854;
    public static int drawableId10 = 2131230855;
    public static int drawableId11 = 2131230856;
    public static int drawableId12 = 2131230879;
    public static int drawableId13 = 2131230914;
    public static int drawableId14 = 2131230931;
    public static int drawableId15 = 2131230939;
    public static int drawableId16 = 2131230943;
    public static int drawableId17 = 2131230944;
    public static int drawableId18 = 2131230945;
    public static int drawableId19 = 2131230946;
    public static int drawableId20 = 2131230947;
    public static int drawableId21 = 2131230948;
    public static int drawableId22 = 2131230949;
    public static int drawableId23 = 2131230955;
    public static int drawableId24 = 2131230965;

    public static int fingerprint_icon_error = R.drawable.fingerprint_icon_error;
    public static int fingerprint_icon_success = R.drawable.fingerprint_icon_success;
    public static int os_slogan = R.drawable.os_slogan;
    public static int os_slogan_l = R.drawable.os_slogan_l;
    /**
     * key_delete_bg is a literal int, not an R reference, even though it follows the R-backed
     * fields.
     */
    public static int key_delete_bg = 2131165293;
}
