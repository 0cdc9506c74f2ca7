/*
 * Holds fixed integer tables as public static arrays, all filled once by the static initializer
 * when the class is first loaded. Each field's name gives its length, from zero to seven entries,
 * and every non-empty table lists its values in ascending order. The class has no methods, so
 * callers read the arrays directly by field and index.
 */
package styleables;

/**
 * The class is abstract and has only static members, so it cannot be instantiated directly and is
 * used only through its fields.
 */
public abstract class StyleableIds {
    /**
     * final fixes each reference, but the array elements stay writable, so a change made through
     * one caller is seen by every other reader.
     */
    public static final int[] emptyIdsA;
    public static final int[] singleIdB;
    public static final int[] singleIdC;
    public static final int[] sixIdsD;
    public static final int[] emptyIdsE;
    public static final int[] fourIdsF;
    public static final int[] fourIdsG;
    public static final int[] sevenIdsH;
    public static final int[] emptyIdsI;
    public static final int[] emptyIdsJ;
    public static final int[] singleIdK;
    public static final int[] fourIdsL;
    public static final int[] fourIdsM;
    public static final int[] emptyIdsN;
    public static final int[] twoIdsO;
    public static final int[] sixIdsP;
    public static final int[] emptyIdsQ;
    public static final int[] emptyIdsR;
    public static final int[] threeIdsS;
    public static final int[] twoIdsT;
    public static final int[] fiveIdsU;
    public static final int[] emptyIdsV;
    public static final int[] emptyIdsW;
    public static final int[] emptyIdsX;
    public static final int[] fiveIdsY;
    public static final int[] threeIdsZ;
    public static final int[] threeIdsA;

    static {
        // Each empty table is its own zero-length array, and a loop over one runs no iterations.
        emptyIdsA = new int[] {};
        singleIdB = new int[] { 16842931 };
        singleIdC = new int[] { 16843071 };
        sixIdsD = new int[] { 2130968627, 2130968628, 2130968653, 2130968720, 2130968807, 2130968844 };
        emptyIdsE = new int[] {};
        fourIdsF = new int[] { 16843033, 2130968800, 2130968833, 2130968834 };
        fourIdsG = new int[] { 16843074, 2130968830, 2130968831, 2130968832 };
        sevenIdsH = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
        emptyIdsI = new int[] {};
        emptyIdsJ = new int[] {};
        singleIdK = new int[] { 2130968616 };
        fourIdsL = new int[] { 16843016, 2130968647, 2130968648, 2130968649 };
        fourIdsM = new int[] { 16843015, 2130968639, 2130968645, 2130968646 };
        emptyIdsN = new int[] {};
        twoIdsO = new int[] { 16843436, 16843437 };
        // 16842960 appears here and again as the first entry of threeIdsA; 16843126 likewise
        // appears in both threeIdsS and fiveIdsU.
        sixIdsP = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
        emptyIdsQ = new int[] {};
        emptyIdsR = new int[] {};
        threeIdsS = new int[] { 16843126, 16843465, 2130968763 };
        twoIdsT = new int[] { 2130968764, 2130968767 };
        fiveIdsU = new int[] { 16842930, 16843126, 16843131, 16843362, 2130968772 };
        emptyIdsV = new int[] {};
        emptyIdsW = new int[] {};
        emptyIdsX = new int[] {};
        fiveIdsY = new int[] { 16842752, 16842970, 2130968765, 2130968766, 2130968825 };
        threeIdsZ = new int[] { 16842964, 2130968630, 2130968631 };
        threeIdsA = new int[] { 16842960, 16842994, 16842995 };
    }
}
