/*
 * Every field holds a generated resource reference, read through this class. By the R.styleable
 * convention, each int is a position in the array of its group. gridSize through linkageColor
 * index attrs, the gestureLock* ints index gestureLock, and the passwordEditText* ints index
 * passwordEditText. Reassigning an array without its indexes would pair positions with the wrong
 * attributes.
 */
package ifaa;

import com.valmeza.etas.R;

/**
 * Styleable arrays of GestureIndicatorGroup, GestureLockViewGroup and PasswordEditText and the
 * indexes into them. Mutable statics, not final.
 */
public abstract class IndicatorStyleable {
    /**
     * The array for GestureIndicatorGroup. The four ints that follow are positions in it.
     */
    public static int[] attrs = R.styleable.GestureIndicatorGroup;
    public static int gridSize = R.styleable.GestureIndicatorGroup_gridSize;
    public static int spacing = R.styleable.GestureIndicatorGroup_spacing;
    public static int defaultColor = R.styleable.GestureIndicatorGroup_defaultColor;
    public static int linkageColor = R.styleable.GestureIndicatorGroup_linkageColor;

    /**
     * The array for GestureLockViewGroup. The fourteen gestureLock* ints that follow are positions
     * in it.
     */
    public static int[] gestureLock = R.styleable.GestureLockViewGroup;
    /**
     * The selected, normal and error states each have a color, an outer color and an inner color.
     */
    public static int gestureLockSelectedColor = R.styleable.GestureLockViewGroup_selectedColor;
    public static int gestureLockSelectedOuterColor = R.styleable.GestureLockViewGroup_selectedOuterColor;
    public static int gestureLockSelectedInnerColor = R.styleable.GestureLockViewGroup_selectedInnerColor;
    public static int gestureLockNormalColor = R.styleable.GestureLockViewGroup_normalColor;
    public static int gestureLockNormalOuterColor = R.styleable.GestureLockViewGroup_normalOuterColor;
    public static int gestureLockNormalInnerColor = R.styleable.GestureLockViewGroup_normalInnerColor;
    public static int gestureLockErrorColor = R.styleable.GestureLockViewGroup_errorColor;
    public static int gestureLockErrorOuterColor = R.styleable.GestureLockViewGroup_errorOuterColor;
    public static int gestureLockErrorInnerColor = R.styleable.GestureLockViewGroup_errorInnerColor;
    /**
     * The circle, border, line and count attributes come after the nine state colors.
     */
    public static int gestureLockInnerCircleRadiusRate = R.styleable.GestureLockViewGroup_innerCircleRadiusRate;
    public static int gestureLockOuterCircleBorder = R.styleable.GestureLockViewGroup_outerCircleBorder;
    public static int gestureLockLineWidthRate = R.styleable.GestureLockViewGroup_lineWidthRate;
    public static int gestureLockLineInside = R.styleable.GestureLockViewGroup_lineInside;
    public static int gestureLockCount = R.styleable.GestureLockViewGroup_count;

    /**
     * The array for PasswordEditText. The eight passwordEditText* ints that follow are positions
     * in it.
     */
    public static int[] passwordEditText = R.styleable.PasswordEditText;
    public static int passwordEditTextShapeType = R.styleable.PasswordEditText_shapeType;
    public static int passwordEditTextBorderWidth = R.styleable.PasswordEditText_borderWidth;
    public static int passwordEditTextBorderColor = R.styleable.PasswordEditText_borderColor;
    public static int passwordEditTextCornerRadius = R.styleable.PasswordEditText_cornerRadius;
    public static int passwordEditTextDividerWidth = R.styleable.PasswordEditText_dividerWidth;
    public static int passwordEditTextCellBorderColor = R.styleable.PasswordEditText_cellBorderColor;
    public static int passwordEditTextDotColor = R.styleable.PasswordEditText_dotColor;
    public static int passwordEditTextDotRadius = R.styleable.PasswordEditText_dotRadius;
}
