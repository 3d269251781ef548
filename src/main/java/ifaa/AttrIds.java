/*
 * Holds three literal int ids in public static fields that any code can reassign.
 */
package ifaa;

public abstract class AttrIds {

    public static int attrId1 = 2130771996;
    public static int attrId2 = 2130771998;
    public static int attrId3 = 2130771999;
}
