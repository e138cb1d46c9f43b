/*
 * Holds string literals in public static fields so other code can read them by field name instead
 * of repeating the literal. No method touches them here, and the fields are not final, so any code
 * may reassign one; every later reader of that field then sees the new value. Several fields share
 * the same text, such as the empty blankText fields and the two "<this>" labels.
 */
package androidx.camera.view.impl.constants;

// Shared pool of string constants.
public class ConstantStrings {
    
    /**
     * blankText1 through blankText14 all hold the empty string. Equal string literals are
     * interned, so these fields start out referring to one String object, and == between any two
     * of them is true until one is reassigned.
     */
    public static String blankText1 = "";
    
    public static String pendingState = "PENDING";
    
    public static String multiInstanceCallbackName = "androidx.room.IMultiInstanceInvalidationCallback";
    
    public static String textKey = "text";
    
    public static String logToStringLabel = "log.toString()";
    
    public static String blankText2 = "";
    
    public static String code81 = "81";
    
    public static String receiveContentName = "ReceiveContent";
    
    public static String windowsSuffix = ".windows";
    
    public static String inputStreamErrorMessage = "inputStreamCallable exception on call";
    
    public static String thisLabel = "<this>";
    
    public static String blankText3 = "";
    
    public static String readOnlyMessage = "Operation is not supported for read-only collection";
    
    public static String fileStatusKey = "fileStatus";
    
    /**
     * Same text as thisLabel but a separate field, so reassigning one leaves the other unchanged.
     */
    public static String thisLabel2 = "<this>";
    
    public static String longTypeName = "kotlin.Long";
    
    public static String blankText4 = "";
    
    public static String androidPackage = "android";
    
    public static String blankText5 = "";
    
    public static String blankText6 = "";
    
    public static String blankText7 = "";
    
    public static String unquotedLiteralName = "kotlinx.serialization.json.JsonUnquotedLiteral";
    
    public static String appContextNullMessage = "Application Context is null";
    
    /**
     * Begins with a space and has no subject, so it reads as a sentence only when other text is
     * put in front of it, for example a name followed by this message.
     */
    public static String looperShutdownMessage = " cannot be shut down. Use Looper.quitSafely().";
    
    public static String gapPerSpanLabel = ", mGapPerSpan=";
    
    public static String nextSenderKey = "nextSender";
    
    public static String blankText8 = "";
    
    public static String blankText9 = "";
    
    public static String crashReportDataKey = "CRASH_REPORT_DATA";
    
    public static String sensingMethodName = "SensingMethod";
    
    /**
     * Ends with a colon and a space so that a value can be appended: appending -3 gives "limit <
     * 0: -3".
     */
    public static String negativeLimitMessage = "limit < 0: ";
    
    public static String maxImageMessage = "Maximum image number reached.";
    
    public static String exifInterfaceName = "ExifInterface";
    
    public static String ftsSyncPrefix = "room_fts_content_sync_";
    
    public static String blankText10 = "";
    
    public static String code5 = "5";
    
    public static String blankText11 = "";
    
    public static String blankText12 = "";
    
    public static String loggerNameKey = "loggerName";
    
    public static String supportedSizesMessage = "Cannot retrieve list of supported sizes to exclude on this device.";
    
    public static String foregroundAsyncMessage = "Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.";
    
    public static String blankText13 = "";
    
    public static String builderActionKey = "builderAction";
    
    public static String blankText14 = "";
    
}
