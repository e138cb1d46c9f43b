/*
 * Gathers public static string values that other code reads by field name: key names, tag names,
 * header names, log prefixes, a format pattern and an SQL index statement. The fields are not
 * final and share no state, so each can be read or reassigned on its own.
 */
package kotlinx.coroutines.intrinsics.misc;

public class MiscConstants {

    public static String emptyString1 = "";
    public static String arrayKey = "array";

    public static String packageNameKey = "packageName";
    public static String virtualPrefix = "virtual-";

    /**
     * A String.format pattern with one %s slot: format(errorHandlingFormat, "boom") gives "Error
     * during error handling: boom", and calling it with no argument throws
     * MissingFormatArgumentException.
     */
    public static String errorHandlingFormat = "Error during error handling: %s";
    public static String emptyString2 = "";
    public static String queueKey = "queue";
    public static String emptyString3 = "";
    public static String emptyString4 = "";

    public static String otherKey = "other";
    public static String emptyString5 = "";
    public static String viewParentPrefix = "ViewParent ";

    public static String emptyString6 = "";

    public static String gpsAltitudeTag = "GPSAltitude";
    public static String code107 = "107";
    public static String emptyString7 = "";
    public static String emptyString8 = "";
    public static String playStoreNotFoundCode = "PLAY_STORE_NOT_FOUND";
    public static String lensFacingFrontFailMessage = "Camera LENS_FACING_FRONT verification failed";
    public static String emptyString9 = "";


    public static String shutterSpeedTag = "ShutterSpeedValue";
    public static String precisionKey = "precision";
    public static String emptyString10 = "";

    public static String oneText = "1";
    public static String spaceText = " ";
    public static String moduleKey = "module";
    /**
     * The inner quotes are escaped, so the stored text contains Content-Type wrapped in literal
     * double quotes.
     */
    public static String contentTypeSkipMessage = "Response doesn't have \"Content-Type\" header, skipping ContentNegotiation plugin";

    public static String statementKey = "statement";

    public static String emptyString11 = "";
    public static String emptyString12 = "";
    public static String enumCompanionClassName = "kotlin.jvm.internal.EnumCompanionObject";
    /**
     * Ends with " = " so the quirk list is appended straight after it, the same shape as
     * viewDeviceQuirksPrefix in CameraConstants.
     */
    public static String camera2DeviceQuirksPrefix = "camera2 DeviceQuirks = ";

    public static String userAgentHeader = "User-Agent";
    public static String emptyString13 = "";


    public static String moduleVersionTagKey = "moduleVersionTag";
    public static String emptyString14 = "";
    public static String code55 = "55";
    public static String emptyString15 = "";
    public static String stringTypeName = "STRING";
    public static String emptyString16 = "";
    public static String setCookieName = "setCookie";

    public static String dateTimeDigitizedTag = "DateTimeDigitized";
    public static String emptyString17 = "";
    public static String emptyString18 = "";
    public static String thisName = "<this>";
    public static String fragmentKey = "fragment";

    /**
     * IF NOT EXISTS makes repeated execution a no-op once the index on last_enqueue_time is
     * present, instead of raising an error.
     */
    public static String lastEnqueueIndexSql = "CREATE INDEX IF NOT EXISTS `index_WorkSpec_last_enqueue_time` ON `WorkSpec` (`last_enqueue_time`)";
    public static String coroutineContextKey = "coroutineContext";
}
