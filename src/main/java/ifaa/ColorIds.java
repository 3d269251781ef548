/*
 * Holds int color ids in public static fields for other code to read. The thirteen fields at the
 * top are literal ints, and the ten from statusBarColor down take their values from the generated
 * R class.
 */
package ifaa;

import com.valmeza.etas.R;

public abstract class ColorIds {

    /**
     * None of these fields are final, so an assignment anywhere changes the id that every later
     * reader sees.
     */
    public static int text_normal = 2131034172;
    public static int colorId2 = 2131034174;
    public static int colorId3 = 2131034175;
    public static int colorId4 = 2131034176;
    public static int colorId5 = 2131034177;
    public static int colorId6 = 2131034178;
    public static int colorId7 = 2131034179;
    public static int colorId8 = 2131034180;
    public static int colorId9 = 2131034181;
    public static int colorId10 = 2131034182;
    public static int text_error = 2131034183;
    public static int key_blank = 2131034192;
    public static int colorId13 = 2131034241;

    public static int statusBarColor = R.color.statusBarColor;
    /**
     * Gesture colors come in selected, normal and error groups, each with a base, an outer and an
     * inner entry.
     */
    public static int gestureSelected = R.color.gestureSelected;
    public static int gestureSelectedOuter = R.color.gestureSelectedOuter;
    public static int gestureSelectedInner = R.color.gestureSelectedInner;
    public static int gestureNormal = R.color.gestureNormal;
    public static int gestureNormalOuter = R.color.gestureNormalOuter;
    public static int gestureNormalInner = R.color.gestureNormalInner;
    public static int gestureError = R.color.gestureError;
    public static int gestureErrorOuter = R.color.gestureErrorOuter;
    public static int gestureErrorInner = R.color.gestureErrorInner;
}
