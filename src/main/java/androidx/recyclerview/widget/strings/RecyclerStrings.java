/*
 * Keeps string literals in public static, non-final fields for other code to read by name. Nothing
 * here reads or joins them. Some are whole keys, such as passwordKey, while others are fragments,
 * such as closeParen or secondarySurfaceLabel, that only make sense next to other text.
 */
package androidx.recyclerview.widget.strings;

// Shared pool of string constants.
public class RecyclerStrings {
    
    public static String contentKey = "content";
    
    public static String blankText1 = "";
    
    public static String dynamicReceiverPermissionSuffix = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    
    public static String secondarySurfaceLabel = ", secondarySurfaceEdge=";
    
    public static String appCompatThemeMessage = "AppCompat does not support the current theme features: { windowActionBar: ";
    
    public static String blankText2 = "";
    
    public static String blankText3 = "";
    
    public static String setterParam = "<set-?>";
    
    public static String code355 = "355";
    
    public static String code109 = "109";
    
    public static String blankText4 = "";
    
    public static String blankText5 = "";
    
    public static String closeParen = ")";
    
    public static String closeAngle = ">";
    
    public static String blankText6 = "";
    
    public static String activityResultStateKey = "android:support:activity-result";
    
    public static String localesKey = "locales";
    
    public static String blankText7 = "";
    
    /**
     * A newline followed by four spaces, so text appended after it starts an indented new line:
     * adding "x" gives a line break and then "    x".
     */
    public static String indentedNewline = "\n    ";
    
    public static String blankText8 = "";
    
    public static String retryAfterHeader = "retry-after";
    
    public static String blankText9 = "";
    
    public static String blankText10 = "";
    
    public static String valueKey = "value";
    
    public static String code2 = "2";
    
    public static String invalidIfdMessage = "Invalid IFD index: ";
    
    public static String blankText11 = "";
    
    /**
     * A closing quote followed by a colon: appended after "\"name" it yields "\"name\":", the
     * shape of a quoted key followed by its separator.
     */
    public static String quoteColonSeparator = "\":";
    
    public static String blankText12 = "";
    
    public static String commaThreeSuffix = ", 3";
    
    public static String blankText13 = "";
    
    public static String infinityLabel = "Infinity";
    
    public static String screenFlashViewName = "ScreenFlashView";
    
    public static String unmodifiableMapExpr = "unmodifiableMap(result)";
    
    public static String blankText14 = "";
    
    public static String blankText15 = "";
    
    public static String blankText16 = "";
    
    /**
     * Six leading spaces come before the word, so when printed it starts six columns in.
     */
    public static String sizeLabel = "      size";
    
    public static String blankText17 = "";
    
    public static String expandedActionViewKey = "android:menu:expandedactionview";
    
    public static String passwordKey = "password";
    
    public static String code9 = "9";
    
}
