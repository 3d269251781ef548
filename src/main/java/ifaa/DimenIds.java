package ifaa;

/**
 * Mutable static, not final, so it is not a compile-time constant.
 */
public abstract class DimenIds {
    public static int dimenId1 = 2131165293;
}
