/*
 * Stores a second set of public text constants on one Kotlin object, each exposed through
 * @JvmField as a static field that callers can assign directly. All values are filled in when the
 * object's class initializes. The object has no behaviour beyond holding them: readers get
 * whatever a field holds at that moment, and any caller may overwrite a var.
 */
package androidx.constraintlayout.core.widgets.analyzer.MWE

object WvpCzxKxXUJvtc {
    @JvmField
    var AaedFx: String = "closed"
    @JvmField
    var CdrKdpsjAvyI: String = "keyToMatch"
    @JvmField
    var EMtadvybbX: String = "[]"
    @JvmField
    var EdpjfB: String = "because it is finished."
    @JvmField
    var FUo: String = "31"
    @JvmField
    var HUTEpMA: String = ""
    @JvmField
    var HaHjnDmMDwUdrP: String = ")"
    @JvmField
    var HemwgCntD: String = ""
    @JvmField
    var JWpqMBfmZa: String = ""
    @JvmField
    var LGHJL: String = "_isCompleted"
    @JvmField
    var OPEsMGQQeQFiYm: String = "interval_duration"
    @JvmField
    var OatNTaozC: String = "openCameraConfigAndClose camera disconnected"
    @JvmField
    var PuVpo: String = "java.lang.String"
    @JvmField
    var RmssTlVuHs: String = ""
    @JvmField
    var TDKGfKxsRuVXesQ: String = ""
    @JvmField
    var TlzKE: String = ""
    @JvmField
    var VNgWobahru: String =
        "Super calls with default arguments not supported in this target, function: decodeSerializableElement"
    @JvmField
    var WGNISjF: String = "INTERRUPTED_SEND"
    @JvmField
    var WzCaAgOKFCdqY: String = "descriptor"
    /**
     * The \$ escape stops Kotlin from reading $Version as a string template, so the field holds
     * the literal dollar sign that Java binary names use between an outer class and a nested
     * class.
     */
    @JvmField
    var XMsOhCQcv: String = "org.conscrypt.Conscrypt\$Version"
    @JvmField
    var XlwZ: String = "CANCELED"
    @JvmField
    var XyloKOPG: String = "getNextValue"
    @JvmField
    var YKsNViovMqad: String = "Software"
    @JvmField
    var YvntzU: String = ""
    @JvmField
    var bDpGuDiVfyiyIDA: String = "%'%-"
    @JvmField
    var bVttJhW: String = "ImageDescription"
    @JvmField
    var dIwHOtNYwoZCu: String = "elements"
    @JvmField
    var eASAIpkCptUMbON: String = "pack_version_tag"
    @JvmField
    var efXbI: String = "206"
    @JvmField
    var gyoBgqUTgmZxjdE: String = "null cannot be cast to non-null type kotlin.Array<out kotlin.Enum<*>>"
    @JvmField
    var iZC: String = "Provider must not be exported"
    @JvmField
    var itCiBsD: String = "boolean"
    /**
     * Equal in value to kOAsz, but it is a distinct field, so changing one does not affect the
     * other.
     */
    @JvmField
    var jvxUcFsEwUsITbE: String = "<this>"
    @JvmField
    var kOAsz: String = "<this>"
    @JvmField
    var mJJcjgTVGHn: String = "ACTION_DRAG_CANCEL"
    @JvmField
    var obuliEO: String = "ViewParentCompat"
    @JvmField
    var ptZ: String = "key"
    @JvmField
    var rNLaIqm: String = "REPLACE"
    @JvmField
    var rwT: String = "Fragment "
    /**
     * Uses the same escape as XMsOhCQcv: the stored text starts with a literal dollar sign instead
     * of inserting a variable named command.
     */
    @JvmField
    var rxLmKMGhpnn: String = "\$command"
    /**
     * Starts with a space, so it reads correctly when appended straight after a count or name with
     * no separator in between.
     */
    @JvmField
    var sdEzDVQud: String = " characters required but no bytes available"
    @JvmField
    var szk: String = ""
    @JvmField
    var tzXBqQEYUx: String = "99"
    @JvmField
    var uBxSJPILrcWCr: String = "Polymorphic value has not been read for class "
    @JvmField
    var yhIRZwyqHLD: String = " as the serialized body of "
}
