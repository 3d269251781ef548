/*
 * Guards the resource ID constants the screens use. It inflates the gesture and PIN-setting
 * layouts and checks that each ID their activities look up resolves to a view of the expected
 * class. It then checks that the layout, colour, drawable and style constants name resources of
 * that type, and that the retry strings take the count as a format argument.
 */
package ifaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.etas.views.CustomKeyboardView;
import com.valmeza.etas.views.GestureIndicatorGroup;
import com.valmeza.etas.views.GestureLockViewGroup;
import com.valmeza.etas.views.PasswordEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void gestureScreenHoldsTheViewsItsActivityLooksUp() {
        // Inflating with a null parent needs no activity and only checks what the layout itself
        // contains.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(LayoutIds.gesture_lock, null);
        assertTrue(root.findViewById(ViewIds.gestureStatusText) instanceof TextView);
        assertTrue(root.findViewById(ViewIds.gestureResetText) instanceof TextView);
        assertTrue(root.findViewById(ViewIds.gestureLockView) instanceof GestureLockViewGroup);
        assertTrue(root.findViewById(ViewIds.gestureIndicator) instanceof GestureIndicatorGroup);
        assertTrue(root.findViewById(ViewIds.titleText) instanceof TextView);
        assertTrue(root.findViewById(ViewIds.gestureBackImage) instanceof ImageView);
    }

    @Test
    public void pinSettingWindowHoldsTheViewsItsActivityLooksUp() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(LayoutIds.pin_setting, null);
        assertTrue(root.findViewById(ViewIds.pinTipText) instanceof TextView);
        assertTrue(root.findViewById(ViewIds.newPinInput) instanceof PasswordEditText);
        assertTrue(root.findViewById(ViewIds.confirmPinInput) instanceof PasswordEditText);
        assertTrue(root.findViewById(ViewIds.keyboardView) instanceof CustomKeyboardView);
    }

    @Test
    public void numberedIdsStillNameResourcesOfTheirType() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[] layouts = {LayoutIds.gesture_lock, LayoutIds.pin_auth, LayoutIds.pin_setting};
        // getResourceTypeName gives the type part of the resource's name, so a constant that
        // points at a resource of another type fails here rather than when a screen uses it.
        for (int id : layouts) assertEquals("layout", res.getResourceTypeName(id));
        for (int id : new int[] {ColorIds.text_normal, ColorIds.text_error, ColorIds.key_blank}) {
            assertEquals("color", res.getResourceTypeName(id));
        }
        assertEquals("drawable", res.getResourceTypeName(DrawableIds.key_delete_bg));
        assertEquals("style", res.getResourceTypeName(StyleIds.PinWindowAnimation));
        // The count is put in by String.format: 3 into the gesture retry text and 2 into the PIN
        // retry text, each matching the full expected sentence.
        assertEquals("手势密码错误，还可以尝试3次", String.format(res.getString(StringIds.gesture_retry), 3));
        assertEquals("密码错误，还可以尝试2次", String.format(res.getString(StringIds.pin_retry), 2));
    }
}
