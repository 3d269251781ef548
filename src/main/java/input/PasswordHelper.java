/*
 * The constructor makes this helper the listener of the pad, attachInput collects the inputs in
 * order, and onKey edits the chosen input's Editable directly.
 */
package input;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

import com.valmeza.etas.R;
import com.valmeza.etas.views.CustomKeyboardView;
import com.valmeza.etas.views.PasswordEditText;

import java.util.ArrayList;
import java.util.List;

import ifaa.ViewIds;

/**
 * Types on the PIN inputs of a window through the number pad of its layout: digits go into the
 * focused input (the first one attached while none has focus), -5 deletes, -10 does nothing.
 */
public class PasswordHelper implements KeyboardView.OnKeyboardActionListener {
    private final List<PasswordEditText> inputs = new ArrayList<>();

    public PasswordHelper(Activity activity) {
        // The activity's content view must already hold this id. Otherwise findViewById returns
        // null and setKeyboard throws.
        CustomKeyboardView keyboardView = activity.findViewById(ViewIds.keyboardView);
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_number));
        // Turns off the popup preview of a pressed key.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void attachInput(PasswordEditText input) {
        attachInput(input, false);
    }

    /** With focus set, the input takes the focus at once. */
    public void attachInput(PasswordEditText input, boolean focus) {
        // Keeps the system soft keyboard from showing when the input is focused, so only the pad
        // types into it.
        input.setShowSoftInputOnFocus(false);
        // Inputs are kept in attach order. Attaching the same input twice adds it twice.
        inputs.add(input);
        if (focus) {
            input.requestFocus();
        }
    }

    /**
     * Returns the focused input, else the first one attached, else null when none is attached.
     */
    private PasswordEditText target() {
        for (PasswordEditText input : inputs) {
            if (input.isFocused()) {
                return input;
            }
        }
        return inputs.isEmpty() ? null : inputs.get(0);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        PasswordEditText input = target();
        if (input == null) {
            return;
        }
        Editable text = input.getText();
        // KEYCODE_DELETE is -5. On empty text the key changes nothing.
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        } else if (primaryCode >= '0' && primaryCode <= '9') {
            text.append((char) primaryCode);
        }
    }

    /**
     * The listener's remaining callbacks are left empty.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
