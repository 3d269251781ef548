/*
 * Holds two literal style ids and ISFullDialog from R in reassignable static fields.
 */
package ifaa;

import com.valmeza.etas.R;

public abstract class StyleIds {
    public static int PinWindowAnimation = 2131624293;
    public static int styleId2 = 2131624296;

    public static int ISFullDialog = R.style.ISFullDialog;
}
