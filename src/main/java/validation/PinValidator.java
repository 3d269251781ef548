package validation;

/**
 * Checks a new six-digit PIN before it is stored.
 */
public abstract class PinValidator {

    /**
     * True when the PIN is not six digits, or too simple: one digit repeated (111111) or a run
     * going up or down by one (123456, 987654).
     */
    public static boolean isInvalid(String pin) {
        if (pin == null || !pin.matches("[0-9]{6}")) {
            return true;
        }
        boolean same = true, up = true, down = true;
        for (int i = 1; i < pin.length(); i++) {
            int step = pin.charAt(i) - pin.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return same || up || down;
    }
}
