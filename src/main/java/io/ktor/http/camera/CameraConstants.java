/*
 * Holds a flat set of public static string values (log fragments, key names, state labels and
 * punctuation) that other code reads by field name, and no method here combines them. The fields
 * are not final, so any code can reassign one and every later reader sees the new text.
 */
package io.ktor.http.camera;

public class CameraConstants {

    public static String generationKey = "generation";
    /**
     * The text starts and ends with a space so it can sit between two concatenated values without
     * extra separators.
     */
    public static String notAttachedMessage = " is not attached to window. ";

    public static String importedVariablesKey = "importedVariables";

    public static String code94 = "94";

    public static String closeParen = ")";

    public static String commaNewline = ",\n";

    public static String emptyString1 = "";
    public static String emptyString2 = "";

    /**
     * Leaves its parenthesis open, so the closing text has to be appended after the value, and
     * closeParen holds that ")".
     */
    public static String endIndexPrefix = "End index (";
    public static String emptyString3 = "";
    public static String suffixKey = "suffix";
    public static String openParen = "(";
    public static String colon = ":";
    public static String cameraReopenMessage = "Camera reopen required. Checking if the current camera can be closed safely.";
    public static String problematicAdapterMessage = " Problematic adapter: ";
    public static String maxSendCountPrefix = "Max send count ";
    public static String warningLabel = "Warning";
    public static String emptyString4 = "";
    public static String emptyString5 = "";
    public static String thisName = "<this>";

    public static String emptyString6 = "";
    public static String emptyString7 = "";
    public static String code48 = "48";

    public static String emptyString8 = "";
    /**
     * Holds the same text as thisName and thisName3 but is a separate field, so reassigning one
     * leaves the other two unchanged.
     */
    public static String thisName2 = "<this>";
    public static String emptyListMessage = "List is empty.";

    public static String viewDeviceQuirksPrefix = "view DeviceQuirks = ";

    public static String emptyString9 = "";
    public static String enumCompanionName = "kotlin.Enum.Companion";
    public static String openingState = "OPENING";

    public static String captureResultName = "C2CameraCaptureResult";

    public static String checkpointFailedMessage = "Writing extraction finished checkpoint failed.";
    public static String code11 = "11";

    public static String thisName3 = "<this>";
    public static String emptyString10 = "";
    public static String emptyBraces = "{}";
    public static String outStateKey = "outState";

}
