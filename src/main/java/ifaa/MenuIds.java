/*
 * Holds four literal int ids, menuId1 to menuId4, in reassignable static fields.
 */
package ifaa;

public abstract class MenuIds {
    public static int menuId1 = 2131492866;
    public static int menuId2 = 2131492867;
    public static int menuId3 = 2131492868;
    public static int menuId4 = 2131492869;
}
