/*
 * Holds three animation resource ids from the app's R class as static, non-final fields.
 */
package ifaa;

import com.valmeza.etas.R;

public abstract class AnimIds {
    public static int anim_error = R.anim.anim_error;
    public static int anim_faceauth = R.anim.anim_faceauth;
    public static int anim_shake = R.anim.anim_shake;
}
