/*
 * Groups integer identifiers in public static fields and two int arrays, reached statically since
 * an abstract class is never instantiated directly. The scalar fields form interleaved runs that
 * climb by one per field, so values repeat across runs: attrA and attrY_0 both hold 0x1B, and
 * attrA0 and attrC both hold 0x1D. A value therefore cannot be mapped back to a single field name.
 */
package app.resources;

/**
 * The fields are not final, so javac does not inline them as constants: each read sees the current
 * value, and an assignment anywhere changes it for every reader.
 */
@SuppressWarnings("all")
public abstract class ResourceIds {

    /**
     * The plain-letter run starts here at 0x1B and climbs by one to 0x30 at attrV.
     */
    public static int attrA = 0x0000001B;
    /**
     * From attrA0 to attrV0 each letter-plus-0 field sits two above its plain-letter partner, 0x1D
     * against 0x1B here, and the run keeps climbing by one to attrZ0 at 0x36.
     */
    public static int attrA0 = 0x0000001D;
    public static int attrB = 0x0000001C;
    public static int attrB0 = 0x0000001E;
    public static int attrC = 0x0000001D;
    public static int attrC0 = 0x0000001F;
    public static int attrD = 0x0000001E;
    public static int attrD0 = 0x00000020;
    public static int attrE = 0x0000001F;
    public static int attrE0 = 0x00000021;
    public static int attrF = 0x00000020;
    public static int attrF0 = 0x00000022;
    public static int attrG = 0x00000021;
    public static int attrG0 = 0x00000023;
    public static int attrH = 0x00000022;
    public static int attrH0 = 0x00000024;
    public static int attrI = 0x00000023;
    public static int attrI0 = 0x00000025;
    public static int attrJ = 0x00000024;
    public static int attrJ0 = 0x00000026;
    public static int attrK = 0x00000025;
    public static int attrK0 = 0x00000027;
    public static int attrL = 0x00000026;
    public static int attrL0 = 0x00000028;
    public static int attrM = 0x00000027;
    public static int attrM0 = 0x00000029;
    public static int attrN = 0x00000028;
    public static int attrN0 = 0x0000002A;
    public static int attrO = 0x00000029;
    public static int attrO0 = 0x0000002B;
    public static int attrP = 0x0000002A;
    public static int attrP0 = 0x0000002C;
    public static int attrQ = 0x0000002B;
    public static int attrQ0 = 0x0000002D;
    public static int attrR = 0x0000002C;
    public static int attrR0 = 0x0000002E;
    public static int attrS = 0x0000002D;
    public static int attrS0 = 0x0000002F;
    public static int attrT = 0x0000002E;
    public static int attrT0 = 0x00000030;
    public static int attrU = 0x0000002F;
    public static int attrU0 = 0x00000031;
    public static int attrV = 0x00000030;
    public static int attrV0 = 0x00000032;
    public static int attrW0 = 0x00000033;
    /**
     * attrX has no initializer, so as a static int it holds 0 until assigned.
     */
    public static int attrX;
    public static int attrX0 = 0x00000034;
    /**
     * attrY and attrZ start a low run at 1 and 2, which attrA_0 continues at 3, the _0 fields
     * climbing by one to attrZ_0 at 0x1C.
     */
    public static int attrY = 0x00000001;
    public static int attrY0 = 0x00000035;
    public static int attrZ = 0x00000002;
    public static int attrZ0 = 0x00000036;
    public static int attrA_0 = 0x00000003;
    /**
     * The _1 fields extend the letter-plus-0 run, from 0x37 here to 0x3F at attrI_1.
     */
    public static int attrA_1 = 0x00000037;
    /**
     * attrLb also has no initializer and holds 0; the attrL fields after it start at 1 with
     * attrLc.
     */
    public static int attrLb;
    public static int attrB_0 = 0x00000004;
    public static int attrB_1 = 0x00000038;
    public static int attrLc = 0x00000001;
    public static int attrC_0 = 0x00000005;
    public static int attrC_1 = 0x00000039;
    public static int attrLd = 0x00000002;
    public static int attrD_0 = 0x00000006;
    public static int attrD_1 = 0x0000003A;
    public static int attrLe = 0x00000003;
    public static int attrE_0 = 0x00000007;
    public static int attrE_1 = 0x0000003B;
    public static int attrLf = 0x00000004;
    public static int attrF_0 = 0x00000008;
    public static int attrF_1 = 0x0000003C;
    public static int attrLg = 0x00000005;
    public static int attrG_0 = 0x00000009;
    public static int attrG_1 = 0x0000003D;
    /**
     * The attrL run steps by two here, attrLg 5, attrLh 7, attrLi 9, then climbs by one again to
     * attrLz at 0x1A.
     */
    public static int attrLh = 0x00000007;
    public static int attrH_0 = 0x0000000A;
    public static int attrH_1 = 0x0000003E;
    public static int attrLi = 0x00000009;
    public static int attrI_0 = 0x0000000B;
    public static int attrI_1 = 0x0000003F;
    public static int attrLj = 0x0000000A;
    public static int attrJ_0 = 0x0000000C;
    /**
     * Holds the same single value that opens both attrsAll and attrsWide; as a public array, any
     * caller can overwrite its element.
     */
    public static int[] attrIdsJ = new int[]{0x010100C4};
    public static int attrLk = 0x0000000B;
    public static int attrK_0 = 0x0000000D;
    public static int attrLl = 0x0000000C;
    public static int attrL_0 = 0x0000000E;
    public static int attrLm = 0x0000000D;
    public static int attrM_0 = 0x0000000F;
    public static int attrLn = 0x0000000E;
    public static int attrN_0 = 0x00000010;
    public static int attrLo = 0x0000000F;
    public static int attrO_0 = 0x00000011;
    public static int attrLp = 0x00000010;
    public static int attrP_0 = 0x00000012;
    public static int attrLq = 0x00000011;
    public static int attrQ_0 = 0x00000013;
    public static int attrLr = 0x00000012;
    public static int attrR_0 = 0x00000014;
    public static int attrLs = 0x00000013;
    public static int attrS_0 = 0x00000015;
    public static int attrLt = 0x00000014;
    public static int attrT_0 = 0x00000016;
    public static int attrLu = 0x00000015;
    public static int attrU_0 = 0x00000017;
    public static int attrLv = 0x00000016;
    public static int attrV_0 = 0x00000018;
    public static int attrLw = 0x00000017;
    public static int attrW_0 = 0x00000019;
    public static int attrLx = 0x00000018;
    public static int attrX_0 = 0x0000001A;
    public static int attrLy = 0x00000019;
    public static int attrY_0 = 0x0000001B;
    public static int attrLz = 0x0000001A;
    /**
     * From attrLi and attrI_0 onward each _0 field sits two above its attrL namesake, ending with
     * 0x1C here against 0x1A.
     */
    public static int attrZ_0 = 0x0000001C;

    /**
     * Values are in ascending order: a few 0x0101 entries, then 0x7F03005D, then a consecutive run
     * from 0x7F0300A7 through 0x7F0300D1.
     */
    public static int[] attrsAll = { 0x010100C4, 0x0101011F, 0x01010120, 0x0101013F, 0x01010140, 0x7F03005D, 0x7F0300A7, 0x7F0300A8, 0x7F0300A9, 0x7F0300AA, 0x7F0300AB, 0x7F0300AC, 0x7F0300AD, 0x7F0300AE, 0x7F0300AF, 0x7F0300B0, 0x7F0300B1, 0x7F0300B2, 0x7F0300B3, 0x7F0300B4, 0x7F0300B5, 0x7F0300B6, 0x7F0300B7, 0x7F0300B8, 0x7F0300B9, 0x7F0300BA, 0x7F0300BB, 0x7F0300BC, 0x7F0300BD, 0x7F0300BE, 0x7F0300BF, 0x7F0300C0, 0x7F0300C1, 0x7F0300C2, 0x7F0300C3, 0x7F0300C4, 0x7F0300C5, 0x7F0300C6, 0x7F0300C7, 0x7F0300C8, 0x7F0300C9, 0x7F0300CA, 0x7F0300CB, 0x7F0300CC, 0x7F0300CD, 0x7F0300CE, 0x7F0300CF, 0x7F0300D0, 0x7F0300D1, };
    /**
     * Also ascending; among its 0x0101 entries only the first is shared with attrsAll, it lacks
     * 0x7F03005D, and its consecutive run starts at 0x7F0300A7 but ends one earlier, at
     * 0x7F0300D0.
     */
    public static int[] attrsWide = { 0x010100C4, 0x010100D0, 0x010100DC, 0x010100F4, 0x010100F5, 0x010100F7, 0x010100F8, 0x010100F9, 0x010100FA, 0x0101031F, 0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010327, 0x01010328, 0x010103B5, 0x010103B6, 0x010103FA, 0x01010440, 0x7F0300A7, 0x7F0300A8, 0x7F0300A9, 0x7F0300AA, 0x7F0300AB, 0x7F0300AC, 0x7F0300AD, 0x7F0300AE, 0x7F0300AF, 0x7F0300B0, 0x7F0300B1, 0x7F0300B2, 0x7F0300B3, 0x7F0300B4, 0x7F0300B5, 0x7F0300B6, 0x7F0300B7, 0x7F0300B8, 0x7F0300B9, 0x7F0300BA, 0x7F0300BB, 0x7F0300BC, 0x7F0300BD, 0x7F0300BE, 0x7F0300BF, 0x7F0300C0, 0x7F0300C1, 0x7F0300C2, 0x7F0300C3, 0x7F0300C4, 0x7F0300C5, 0x7F0300C6, 0x7F0300C7, 0x7F0300C8, 0x7F0300C9, 0x7F0300CA, 0x7F0300CB, 0x7F0300CC, 0x7F0300CD, 0x7F0300CE, 0x7F0300CF, 0x7F0300D0, };
}
