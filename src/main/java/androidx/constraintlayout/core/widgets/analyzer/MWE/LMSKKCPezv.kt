/*
 * Holds one shared pool of text constants as mutable static fields on a single Kotlin object, with
 * no methods or logic of its own. Kotlin sets every field when the object's class is first loaded.
 * @JvmField turns each one into a plain public static field, so Java and Kotlin callers read and
 * assign it directly with no getter or setter. Because each field is a var, any caller can replace
 * a value at runtime, and every later reader then sees the new text. Nothing here locks the fields
 * or marks them volatile, so callers that write from several threads must coordinate elsewhere.
 */
package androidx.constraintlayout.core.widgets.analyzer.MWE

object LMSKKCPezv {
    @JvmField
    var AYot: String = "357"
    @JvmField
    var BTl: String = "encoder"
    /**
     * Holds the same two characters as zhmPvjuKXJVYKxK, but the two are separate fields, so
     * reassigning one leaves the other unchanged.
     */
    @JvmField
    var CTEoMCLSE: String = ", "
    @JvmField
    var CbggJRqKHjaWgnT: String = "destination"
    @JvmField
    var DhAYDEOQzPq: String = ""
    @JvmField
    var EbJWqAHFuXlBTgd: String = ""
    @JvmField
    var EmvPoOkYwX: String = "serialName"
    /**
     * Has the same text as xpjAoqlxtvFzol; like every pair of equal values here, each field is
     * stored and assigned independently.
     */
    @JvmField
    var FTIBiWJwyfha: String = "): "
    @JvmField
    var FTkyCqCgb: String = ""
    @JvmField
    var FfwbVALhJYbTj: String = "FragmentManager{"
    @JvmField
    var FsGmpeYX: String = ""
    @JvmField
    var HDZcstUIqpl: String = ""
    /**
     * This number is kept as a String, as are AYot, qiROfoXArCMzee and vzJPgr, so a caller that
     * needs the number must parse it; for example, toInt() on this value gives 39.
     */
    @JvmField
    var HMQPoUCEcudhsqE: String = "39"
    @JvmField
    var IUyqU: String = ", imageCaptureException="
    @JvmField
    var IqgfknierZfA: String = "root"
    @JvmField
    var JCknTJeeN: String = "other"
    @JvmField
    var JlXXtLNDlH: String = "tarFirstRowField"
    @JvmField
    var KeWPdUjuzQI: String = "file"
    /**
     * This is a bare colon, unlike UsV, which adds a trailing space; joining "a", this and "b"
     * gives "a:b", while UsV would give "a: b".
     */
    @JvmField
    var KzVCjqOi: String = ":"
    @JvmField
    var LTHxWUifPo: String = "decoder"
    @JvmField
    var MwbJd: String = "Context cannot be null"
    @JvmField
    var QVuijwYy: String = "null cannot be cast to non-null type java.lang.Object"
    @JvmField
    var SJpLv: String = ""
    @JvmField
    var TNHAYdiUTAvnGj: String = "<expr:DEC,Number( )>"
    @JvmField
    var TPk: String = ""
    @JvmField
    var URZo: String = ""
    @JvmField
    var USmf: String = "("
    @JvmField
    var UsV: String = ": "
    @JvmField
    var WwVuDu: String = ""
    @JvmField
    var XhdVwLFxKLMV: String = ""
    @JvmField
    var ZfFv: String = ""
    @JvmField
    var aBClDfHYTJsHe: String = ""
    @JvmField
    var anTodsPcV: String = "header.toString()"
    @JvmField
    var ayvnKNRSslihV: String = ""
    @JvmField
    var crzenPQjVQrZ: String = ""
    @JvmField
    var dzt: String = ""
    @JvmField
    var eIUrBGfBNj: String = ""
    @JvmField
    var eMcgeb: String = "}"
    @JvmField
    var fRnZVqmVfE: String = ""
    @JvmField
    var fchVTyy: String = "response"
    @JvmField
    var ftAumAagkmKRDYM: String = "androidx.activity.result.contract.extra.PERMISSIONS"
    @JvmField
    var gNznyk: String = ""
    @JvmField
    var gbxE: String = "Operation is not supported for read-only collection"
    @JvmField
    var iDYImf: String = ""
    @JvmField
    var jQKHG: String = ", textScaleX="
    @JvmField
    var lLQKqYGwc: String = ""
    @JvmField
    var lwSoFacwqRoMq: String = "char"
    @JvmField
    var mXnc: String = ""
    @JvmField
    var nAtVKEIOVKZa: String = ""
    @JvmField
    var nEVXFBkujyhkx: String = ""
    @JvmField
    var oCKHsDGpfL: String = "data"
    @JvmField
    var pMwdqZlOyMewBc: String = ""
    @JvmField
    var pVfRhJRbSr: String = "sans-serif-condensed"
    @JvmField
    var qPJYiVl: String = "<this>"
    @JvmField
    var qiROfoXArCMzee: String = "109"
    @JvmField
    var rNheecElKWRlvl: String = "Starting work for "
    @JvmField
    var sweLbqKXZ: String = "closed"
    @JvmField
    var uAyskMF: String = "performReceiveContent: "
    @JvmField
    var uMRYqPngHJqZIWS: String = ""
    @JvmField
    var uOHYPRmFuydjolk: String = ""
    @JvmField
    var vNkodeiT: String = "tableName"
    @JvmField
    var vtWEA: String = ") to the foreground"
    @JvmField
    var vzJPgr: String = "305"
    @JvmField
    var wmufsNDXWNW: String = "Input image format must be YUV_420_888"
    @JvmField
    var xpjAoqlxtvFzol: String = "): "
    @JvmField
    var ycgYkAqPyLs: String = "pixel 4 xl"
    @JvmField
    var ypehzYjPln: String = ""
    @JvmField
    var yrQozwzZ: String = ", exceptions="
    @JvmField
    var yvp: String = ""
    @JvmField
    var zhmPvjuKXJVYKxK: String = ", "
    @JvmField
    var znwzd: String = ""
}
