/*
 * Holds a single shared table of string values for other code to read by field name, with no
 * methods or logic of its own. Every entry is a public var with an initial literal, so any caller
 * may reassign it, and later readers see the new value.
 */
package io.ktor.http.content.PY

object PdykaNlxMV {
    @JvmField
    var devicePixelModelName: String = "Pixel 2 XL"

    @JvmField
    var androidThemeAttribute: String = "android:theme"

    @JvmField
    var gpsSpeedRefName: String = "GPSSpeedRef"

    @JvmField
    var fragmentManagerName: String = "FragmentManager"

    @JvmField
    var acceptHandlerReferenceKey: String = "acceptHandlerReference"

    @JvmField
    var matrixName: String = "matrix"

    /**
     * This text matches Kotlin's wording for a failed cast of null to a non-null KSerializer<Any>
     * type.
     */
    @JvmField
    var serializerCastErrorMessage: String = "null cannot be cast to non-null type kotlinx.serialization.KSerializer<kotlin.Any>"

    /**
     * This field and the ones with letter suffixes start empty and hold other text only if some
     * caller assigns it.
     */
    @JvmField
    var mBlankValue: String = ""

    @JvmField
    var invalidExecutorMessage: String = "Invalid executor"

    /**
     * Number-like entries are strings, not Int, so numeric use needs parsing first.
     */
    @JvmField
    var mNumberString216: String = "216"

    @JvmField
    var immediateFutureName: String = "ImmediateFuture"

    @JvmField
    var lastRunVersionKey: String = "LAST_RUN_VERSION_KEY"

    @JvmField
    var mNumberString26: String = "26"

    @JvmField
    var openBracket: String = "["

    @JvmField
    var builderName: String = "builder"

    @JvmField
    var mNumberString305: String = "305"

    @JvmField
    var nullEdgeMessage: String = "Null edge"

    @JvmField
    var mNumberString54: String = "54"

    @JvmField
    var applicationName: String = "application"

    @JvmField
    var resumeBeforeInvokeMessage: String = "call to 'resume' before 'invoke' with coroutine"

    @JvmField
    var surfaceTerminatedMessage: String = "Surface terminated"

    @JvmField
    var releasingStateName: String = "RELEASING"

    @JvmField
    var unverifiedSuffix: String = "_unverified"

    @JvmField
    var serverSocketChannelClassName: String = "java.nio.channels.ServerSocketChannel"

    /**
     * The text ends with an opening double quote and no closing one, so whatever is appended
     * follows it directly.
     */
    @JvmField
    var textSeparator: String = ". Text: \""

    @JvmField
    var mBlankValueL: String = ""

    @JvmField
    var mBlankValueC: String = ""

    @JvmField
    var mBlankValueJ: String = ""

    @JvmField
    var mBlankValueF: String = ""

    @JvmField
    var bbName: String = "bb"

    @JvmField
    var mNumberString95: String = "95"

    @JvmField
    var mBlankValueK: String = ""

    @JvmField
    var mBlankValueH: String = ""

    @JvmField
    var mNumberString202: String = "202"

    @JvmField
    var keyName: String = "key"

    @JvmField
    var blockName: String = "block"

    @JvmField
    var mBlankValueM: String = ""

    @JvmField
    var mBlankValueI: String = ""

    @JvmField
    var mBlankValueG: String = ""

    @JvmField
    var mBlankValueD: String = ""

    @JvmField
    var mBlankValueB: String = ""

    @JvmField
    var mBlankValueA: String = ""

    @JvmField
    var mBlankValueO: String = ""

    @JvmField
    var mBlankValueN: String = ""

    @JvmField
    var componentsConfigurationName: String = "ComponentsConfiguration"

    /**
     * The trailing space lets appended text follow the message without a separator.
     */
    @JvmField
    var noColonInHeaderMessage: String = "No colon in HTTP header in "
}
