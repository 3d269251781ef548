/*
 * Checks the PIN window's custom views in a PinAuthActivity built with no intent. PasswordEditText
 * should draw one circle per entered digit and report every change and completion to its listener.
 * CustomKeyboardView should paint certain keys in the blank-key colour. drawn renders a view onto
 * a bitmap of its own size and returns the shadow canvas whose history the tests count.
 */
package com.valmeza.etas.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import com.valmeza.etas.activity.PinAuthActivity;
import com.valmeza.etas.activity.Screens;
import ifaa.ColorIds;
import ifaa.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class KeypadViewsTest {
    private final PinAuthActivity window = Robolectric.buildActivity(PinAuthActivity.class).setup().get();

    private static ShadowCanvas drawn(android.view.View view) {
        // The bitmap takes the view's laid-out size, so the view must already have nonzero width
        // and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void passwordEditTextShowsDotsReportsAndCaps() {
        PasswordEditText input = window.findViewById(ViewIds.pinInput);
        List<String> calls = new ArrayList<>();
        input.setOnPasswordChangeListener(new PasswordEditText.OnPasswordChangeListener() {
            public void onInputChanged(String text) {
                calls.add(text);
            }

            public void onInputCompleted(String text) {
                calls.add("done " + text);
            }
        });
        Screens.type(window, "12");
        assertEquals(2, drawn(input).getCirclePaintHistoryCount());
        Screens.type(window, "34567x");
        // Each digit reports the new text, and the sixth also reports completion. The seventh
        // digit adds nothing because input stops at six. Delete then reports 12345.
        assertEquals(List.of("1", "12", "123", "1234", "12345", "123456", "done 123456", "12345"), calls);
        // After the delete, five digits remain, so five circles are drawn.
        assertEquals(5, drawn(input).getCirclePaintHistoryCount());
    }

    @Test
    public void keyboardPaintsTheBlankAndDeleteKeys() {
        CustomKeyboardView keyboardView = window.findViewById(ViewIds.keyboardView);
        ShadowCanvas canvas = drawn(keyboardView);
        int blank = window.getColor(ColorIds.key_blank);
        List<Integer> painted = new ArrayList<>();
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = canvas.getDrawnRect(i);
            for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
                // A rect counts as a key background only if it has the blank colour and the key's
                // left, top and width. Its key code is recorded in drawing order.
                if (rect.paint.getColor() == blank && rect.rect.left == key.x && rect.rect.top == key.y
                        && rect.rect.width() == key.width) {
                    painted.add(key.codes[0]);
                }
            }
        }
        // Only the key coded -10 and the delete key (KEYCODE_DELETE is -5) are filled with the
        // blank colour, in that order.
        assertEquals(List.of(-10, -5), painted);
    }
}
