/*
 * Holds shared text values as public static String fields: labels, map keys, messages, numeric
 * codes and one SQL statement. None is final, so any code can reassign them at runtime, and every
 * reader then sees the new value.
 */
package androidx.camera.camera2.interop.constants;

public class InteropConstants {
    public static String previousChunkLabel = ", previousChunk=";
    public static String emptyString1 = "";
    public static String emptyString2 = "";
    public static String valueKey = "value";
    public static String emptyString3 = "";
    public static String emptyString4 = "";
    public static String thisParameterName = "<this>";
    /**
     * Adds a non-null integer column to the workspec table. SQLite rejects a NOT NULL column added
     * to a table that has rows unless a default is given, so DEFAULT 0 fills existing rows.
     */
    public static String addOutOfQuotaPolicySql = "ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0";
    public static String closeKeyword = "close";
    public static String emptyString5 = "";
    public static String unknownOperationMessage = "Unknown operation: ";
    public static String emptyString6 = "";
    public static String emptyString7 = "";
    public static String periodCountKey = "period_count";
    public static String contextKey = "context";
    /**
     * Holds the same text as thisParameterName but is a separate field, so reassigning one leaves
     * the other unchanged.
     */
    public static String thisParameterNameAlt = "<this>";
    public static String emptyString8 = "";
    public static String emptyString9 = "";
    public static String emptyConstraintsUpdateMessage = "Cannot update already-empty constraints.";
    public static String openParenthesis = "(";
    /**
     * Codes are kept as strings, so compare them with equals rather than numerically.
     */
    public static String code85 = "85";
    public static String packVersionKey = "pack_version";
    public static String fullscreenSettingLabel = "Fullscreen setting: ";
    public static String postfixKey = "postfix";
    public static String userCanceledValue = "UserCanceled";
    /**
     * Dotted, fully qualified class name, the form that reflective class lookup expects.
     */
    public static String androidOsBuildClassName = "android.os.Build";
    public static String zeroString = "0";
    public static String emptyString10 = "";
    public static String nullCropRectMessage = "Null getCropRect";
    public static String digitFive = "5";
    public static String zeroString2 = "0";
    public static String code89 = "89";
    public static String emptyString11 = "";
    public static String emptyString12 = "";
    public static String synchronizedName = "SYNCHRONIZED";
    public static String inputKey = "input";
    public static String emptyString13 = "";
    public static String emptyString14 = "";
    public static String sha256Algorithm = "SHA256";
    public static String colonSeparator = " : ";
    public static String engineKey = "engine";

}
