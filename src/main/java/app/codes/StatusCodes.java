/*
 * Holds sixteen fixed integer codes as public static final constants, each equal to the number in
 * its name. They fall in runs inside the 751 to 792 range. The class cannot be constructed from
 * outside and exposes one shared instance.
 */
package app.codes;

import org.jetbrains.annotations.NotNull;

public final class StatusCodes {

    @NotNull
    public static final StatusCodes INSTANCE = new StatusCodes();

    public static final int ERROR_CODE_751 = 751;
    public static final int ERROR_CODE_752 = 752;
    public static final int ERROR_CODE_753 = 753;
    public static final int ERROR_CODE_754 = 754;
    public static final int ERROR_CODE_761 = 761;
    public static final int ERROR_CODE_762 = 762;
    public static final int ERROR_CODE_771 = 771;
    public static final int ERROR_CODE_772 = 772;
    public static final int ERROR_CODE_773 = 773;
    public static final int ERROR_CODE_781 = 781;
    public static final int ERROR_CODE_782 = 782;
    public static final int ERROR_CODE_783 = 783;
    public static final int ERROR_CODE_784 = 784;
    public static final int ERROR_CODE_785 = 785;
    public static final int ERROR_CODE_791 = 791;
    public static final int ERROR_CODE_792 = 792;

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private StatusCodes() {
    }
}
