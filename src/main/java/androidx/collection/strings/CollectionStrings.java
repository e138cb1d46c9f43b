/*
 * Collects string literals as public static fields so they can be reused by name. The fields are
 * mutable and independent: none refers to another, and reassigning one changes only what later
 * readers of that field get. Some texts repeat, such as inputKey and inputKey2, and
 * readOnlyMessage has the same text as a field in ConstantStrings.
 */
package androidx.collection.strings;

// Shared pool of string constants.
public class CollectionStrings {
    
    /**
     * Each blankText field holds the empty string, so concatenating one onto other text leaves
     * that text unchanged.
     */
    public static String blankText1 = "";
    
    /**
     * Written in the form that Charset.forName accepts. UTF-32LE is not among the charsets every
     * Java platform must provide, so looking it up can throw UnsupportedCharsetException where it
     * is missing.
     */
    public static String utf32LeCharset = "UTF-32LE";
    
    public static String amoledTheme = "Amoled";
    
    public static String encoderName = "encoder";
    
    public static String formatKey = "format";
    
    public static String readOnlyMessage = "Operation is not supported for read-only collection";
    
    public static String setterParamName = "<set-?>";
    
    public static String ellipsis = "...";
    
    public static String sslFactoryNullMessage = "sslSocketFactory == null";
    
    public static String valueKey = "value";
    
    public static String blankText2 = "";
    
    public static String preferencesPackage = "androidx.work.util.preferences";
    
    public static String blankText3 = "";
    
    public static String movefromStartedMessage = "movefrom STARTED: ";
    
    public static String assetPackServiceName = "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionService";
    
    public static String butIsMessage = ", but is '";
    
    public static String enqueuedWorkHeader = "Enqueued work:\n\n";
    
    public static String blankText4 = "";
    
    public static String blankText5 = "";
    
    public static String clipboardContentsHeader = "Clipboard contents: >>>";
    
    public static String blankText6 = "";
    
    public static String blankText7 = "";
    
    /**
     * Follows the standard TLS cipher suite naming form: RSA key exchange, 256-bit Camellia in CBC
     * mode, and SHA for the hash.
     */
    public static String tlsCamellia256Suite = "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA";
    
    public static String roomTag = "ROOM";
    
    public static String periodCountKey = "period_count";
    
    public static String blankText8 = "";
    
    public static String code82 = "82";
    
    public static String blankText9 = "";
    
    public static String textPrefix = "[text=";
    
    public static String startupTag = "Startup";
    
    public static String blankText10 = "";
    
    public static String blankText11 = "";
    
    public static String goneVisibilityName = "GONE";
    
    public static String redmi4xModel = "redmi 4x";
    
    public static String closeBrace = "}";
    
    public static String tlsCamellia128Suite = "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA";
    
    public static String stringCompanionName = "kotlin.String.Companion";
    
    /**
     * Starts with a quote, a comma and a space, so it closes a quoted value written before it:
     * appended to "'users" it gives "'users', columns=".
     */
    public static String columnsLabel = "', columns=";
    
    public static String inputKey = "input";
    
    public static String notIntegerMessage = "Not integer value: ";
    
    /**
     * Same text as inputKey but held in a separate field. Comparing the two with equals is true
     * whatever objects they hold, while == is true only while both still refer to the interned
     * literal.
     */
    public static String inputKey2 = "input";
    
    public static String unpackerMissingMessage = "Implementation is missing option unpacker for ";
    
    public static String tlsAes256GcmSuite = "TLS_RSA_WITH_AES_256_GCM_SHA384";
    
    public static String emptyNameMessage = "Name must not be empty";
    
    public static String illegalCharacterMessage = "' contains illegal character '";
    
    public static String slashSeparator = "/";
    
    public static String outOfNanosRangeMessage = " ns is out of nanoseconds range";
    
    public static String blankText12 = "";
    
    public static String escapeValueLabel = ", escapeValue=";
    
    public static String applicationLocalesKey = "application_locales";
    
    public static String timeUnitKey = "timeUnit";
    
    public static String setLinearZoomName = "setLinearZoom";
    
}
