/*
 * Holds camera-related and general text constants, such as map keys, message prefixes, full
 * messages, digit strings and empty strings, as public static String fields with no methods.
 * Callers read each value by its field name. Several prefixes end in a space or a colon and space,
 * so they are meant to have another value appended. None of the fields is final, so a reassignment
 * anywhere changes the text every later reader gets.
 */
package app.syredex.view.camera.messages;

public class CameraMessages {
    /**
     * This is one of sixteen fields, lettered A through P, that each hold an empty string, so
     * appending any of them leaves text unchanged.
     */
    public static String emptyStringA = "";
    public static String requestKey = "request";
    public static String emptyStringB = "";
    public static String colonSeparator = ": ";
    public static String callbackKey = "callback";
    public static String emptyStringC = "";
    /**
     * The trailing space separates this prefix from whatever value is appended after it.
     */
    public static String movefromCreatedPrefix = "movefrom CREATED: ";
    public static String safeAtomicHelperBrokenMessage = "SafeAtomicHelper is broken!";
    public static String cancellingOperationMessage = "Cancelling running operation ";
    public static String emptyStringD = "";
    /**
     * Ends in "got " so the unexpected input can be appended directly to form the full message.
     */
    public static String expectedBeginningMessage = "Expected beginning of the string, but got ";
    public static String closeParenBraceText = "){";
    public static String noRoutePrefix = "No route to ";
    public static String rejectedExecutionMessage = "A rejected execution occurred in CameraExecutor!";
    public static String emptyStringE = "";
    public static String assetPackServiceName = "AssetPackService";
    public static String noNewRequestMessage = "No new request.";
    public static String emptyStringF = "";
    public static String repeatCountKey = "repeatCount";
    public static String emptyStringG = "";
    public static String errorCodeKey = "errorCode";
    public static String emptyStringH = "";
    public static String emptyStringI = "";
    public static String previewName = "PREVIEW";
    /**
     * Numeric text kept as a string; nothing in this class converts it.
     */
    public static String twentyOneText = "21";
    public static String emptyStringJ = "";
    public static String emptyStringK = "";
    public static String actionConstraintsChangedName = "ACTION_CONSTRAINTS_CHANGED";
    public static String fortyText = "40";
    public static String fullPackageKey = "fullPackage";
    public static String emptyStringL = "";
    public static String twoEighteenText = "218";
    /**
     * Starts and ends with a tab, with tabs between the three column titles, so rows built the
     * same way line up under it.
     */
    public static String tableHeaderText = "\t State\t Unique Name\t Tags\t";
    public static String emptyStringM = "";
    public static String closeBracketText = "]";
    public static String tlsCipherSuiteName = "TLS_RSA_WITH_AES_128_CBC_SHA256";
    public static String progressDisplayUnsupportedMessage = "Progress display unsupported";
    public static String emptyStringN = "";
    public static String emptyStringO = "";
    public static String expressionKey = "expression";
    public static String resourceName = "RESOURCE";
    public static String emptyStringP = "";
    /**
     * Begins with ": " and ends with "for ", so it sits between a leading value and a trailing
     * name in a longer message.
     */
    public static String missingIdentifierMessage = ": Must specify unique android:id, android:tag, or have a parent with an id for ";

}
