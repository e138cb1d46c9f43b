/*
 * Groups another set of text constants, including SQL statement text, as mutable public static
 * fields on a single Kotlin object. @JvmField exposes each one as a plain field, and the object's
 * class initializer sets all of them on first access. Any caller may reassign a field, which
 * changes what every later reader gets.
 */
package kotlin.coroutines.jvm.internal.nKC

object MvYgeol {
    @JvmField
    var BDPtgPuxQK: String = "chain"
    @JvmField
    var BmWFbaHQc: String = "primaryCameraSelector"
    @JvmField
    var CNlzYSi: String = "This pool doesn't support borrow"
    @JvmField
    var CkWqhIdoPWXkOWM: String = ""
    @JvmField
    var CwntsYJWhUKw: String = "C2CameraCaptureResult"
    /**
     * This SQL creates a Preference table whose key column is required text and the primary key,
     * while long_value is an INTEGER that may be NULL; because of IF NOT EXISTS, running it again
     * does nothing when the table already exists.
     */
    @JvmField
    var DOSuvWMAyQiE: String = "CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))"
    @JvmField
    var DOmdHExE: String = "listener"
    @JvmField
    var DkJxOmLR: String = "androidx.view.accessibility.AccessibilityNodeInfoCompat.TOOLTIP_TEXT_KEY"
    /**
     * Matches the long_value column name in DOSuvWMAyQiE, just as ejbzAipp matches its key column;
     * these are separate texts, so they must be kept in step by hand.
     */
    @JvmField
    var FGYDNBrNoLdug: String = "long_value"
    @JvmField
    var GjBXG: String = ""
    @JvmField
    var JbVqeDbcg: String = ""
    @JvmField
    var LRPyzOQZFfNBKy: String = "param"
    @JvmField
    var LbCsvVf: String = ""
    @JvmField
    var PMfZgXPfblLbS: String = "callback"
    @JvmField
    var PgYoLStWiQy: String = ", installedVersionTag="
    @JvmField
    var QLkydhSFORsGVk: String = ""
    @JvmField
    var QvIjrPHKij: String = ""
    @JvmField
    var TQdigTw: String = "tag"
    @JvmField
    var TYPutD: String = ""
    @JvmField
    var UNnTENUqx: String = ""
    @JvmField
    var VzotAObzSWDI: String = ""
    @JvmField
    var WHNGrJUR: String = ""
    @JvmField
    var XZwJVlSdWzFIHGm: String = ""
    @JvmField
    var XgMsbdGLv: String = ""
    @JvmField
    var XyRKXK: String = ""
    @JvmField
    var ZGvVOr: String = ""
    @JvmField
    var Zsn: String = "sslSocket"
    @JvmField
    var bovrqjecrwqdSZS: String = ""
    @JvmField
    var dWYiPDitbbV: String = "Complex numbers: "
    /**
     * Kotlin reads \\ as one backslash, so the stored value is six characters long and starts with
     * a single backslash.
     */
    @JvmField
    var dznNtsPWdmLYu: String = "\\^`{|}"
    @JvmField
    var ejbzAipp: String = "key"
    /**
     * Starts with a space and AND, so it only forms valid SQL when appended after an existing
     * WHERE condition. It passes when COUNT(*) is zero, that is, when no matching dependency row
     * has a work_spec_id outside the inner SELECT, which includes the case where there are no
     * matching rows at all.
     */
    @JvmField
    var fMUAfh: String = " AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))"
    @JvmField
    var fWHSUOx: String = "<this>"
    @JvmField
    var fkYfO: String = "DeferrableSurface-close("
    @JvmField
    var giDPnvozVUTqcZ: String = " "
    @JvmField
    var hqxouvAslUskJE: String = "Expected "
    @JvmField
    var jMHDsjmqmCLnQM: String = "84"
    @JvmField
    var jfHLEeykTwjkfb: String = ", dayOfYear="
    @JvmField
    var kpYTXsDThhSzyR: String = "content"
    @JvmField
    var lolunlKqAD: String = "0"
    @JvmField
    var mEuUwj: String = ""
    @JvmField
    var mTc: String = ""
    @JvmField
    var nTe: String = "ScreenFlashView"
    @JvmField
    var oRMbxEAhFpqoZs: String = "decoder"
    @JvmField
    var oXUPMIyciMl: String = ""
    @JvmField
    var plpuxG: String = "RecommendedExposureIndex"
    @JvmField
    var qYZ: String = "-10"
    @JvmField
    var sdqNjnTv: String = ""
    @JvmField
    var thvmNVrn: String = "tag shouldn't be null"
    @JvmField
    var vASlTlhXWaYu: String = "surface closed,  useCount="
    @JvmField
    var vmPAsxry: String = "getApplicationContext(context)"
    @JvmField
    var yVY: String = ""
    @JvmField
    var zdAREZzd: String = "config"
}
