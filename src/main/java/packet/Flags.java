/*
 * Four static int fields holding the single-bit values 1, 2, 4 and 8.
 */
package packet;

public abstract class Flags {
    public static int FLAG_1 = 1;
    public static int FLAG_2 = 2;
    public static int FLAG_4 = 4;
    public static int FLAG_8 = 8;
}
