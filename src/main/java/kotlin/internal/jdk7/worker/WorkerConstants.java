/*
 * Holds public static, non-final strings that other code reads by name: log prefixes, state
 * labels, key names, header names and one SQL statement. Nothing here links the fields or fixes
 * any order of use, so each is read, or reassigned, on its own.
 */
package kotlin.internal.jdk7.worker;

public class WorkerConstants {

    public static String openSessionFailMessage = "Opening session with fail ";

    public static String consumedState = "CONSUMED";

    public static String emptyString1 = "";
    public static String emptyString2 = "";

    public static String convergedState = "CONVERGED";

    public static String exposureTimeKey = "ExposureTime";

    public static String code42 = "42";
    public static String nextScheduleOverrideKey = "next_schedule_time_override";

    public static String openBracket = "[";

    public static String reduceModePrefix = "EE Reduce mode: ";
    /**
     * Ends just after "=" with no closing brace, so whatever builds the description has to append
     * the executor value and the rest of the text itself.
     */
    public static String cameraThreadConfigPrefix = "CameraThreadConfig{cameraExecutor=";
    public static String writeNumberMessage = "write a number";

    public static String zeroText = "0";
    public static String emptyString3 = "";

    public static String workerClassNameKey = "worker_class_name";
    public static String ktorClientName = "Ktor Client";
    public static String emptyString4 = "";
    public static String sealedState = "SEALED";

    public static String namesAndValuesKey = "namesAndValues";

    public static String code26 = "26";

    public static String sourceKey = "source";

    public static String nBaseKey = "nBase";
    /**
     * HTTP treats header names case-insensitively, so this spelling is one valid form among
     * several that a peer may send.
     */
    public static String proxyAuthorizationHeader = "Proxy-Authorization";
    public static String superDefaultArgsMessage = "Super calls with default arguments not supported in this target, function: tryConsumeNull";
    public static String initializerKey = "initializer";
    /**
     * Same text as code26, but the two fields are independent; since equal literals are interned,
     * both start out as the same String object until one is reassigned.
     */
    public static String code26Second = "26";
    public static String wasCancelledSuffix = " was cancelled";
    public static String emptyString5 = "";
    public static String setLinearZoomName = "setLinearZoom";
    public static String emptyString6 = "";
    public static String emptyString7 = "";
    public static String emptyString8 = "";
    public static String stringType = "STRING";
    public static String emptyString9 = "";
    public static String floatType = "float";
    public static String thisName = "<this>";
    public static String elementsKey = "elements";

    public static String closedState = "closed";
    public static String leftKey = "left";

    public static String emptyString10 = "";
    public static String streamConfigurationMapName = "StreamConfigurationMapCompat";

    /**
     * Because of IF NOT EXISTS, running the statement when the index already exists does nothing
     * instead of failing, so it can be executed more than once.
     */
    public static String scheduleRequestedIndexSql = "CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)";

    public static String canonicalPathFailMessage = "Failed to resolve canonical path for ";

    public static String code31 = "31";
    public static String elementsName = "elements";
    public static String surfaceSizeChangedMessage = "SurfaceTexture size changed: ";
    public static String emptyString11 = "";
}
