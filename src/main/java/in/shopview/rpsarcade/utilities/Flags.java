package in.shopview.rpsarcade.utilities;

/**
 * Flags that one screen sets and another reads when it resumes.
 */
public class Flags {
    public static boolean LIST_NEED_REFRESH = false;
    public static boolean NEW_ADDRESS_ADDED = false;
    public static boolean SHOP_NOW_CLICKED = false;
    public static boolean SIGN_IN_REQUESTED = false;
    public static boolean SIGN_IN_REJECTED = false;
    /** -1 when no category position is waiting to be opened. */
    public static int POSITION = -1;
}
