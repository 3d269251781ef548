/*
 * Holds one literal int id, rawId1, in a reassignable static field.
 */
package ifaa;

public abstract class RawIds {
    public static int rawId1 = 2131755009;
}
