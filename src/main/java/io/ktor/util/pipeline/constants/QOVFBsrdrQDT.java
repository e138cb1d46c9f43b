/*
 * Holds a flat pool of public static String fields with no methods, mixing header names, SQL
 * fragments, EXIF tag names, message prefixes and enum-like names. The only shared state is these
 * fields, which are set when the class is loaded.
 */
package io.ktor.util.pipeline.constants;

/**
 * Every member is static, so the implicit public constructor is never needed to read a value.
 */
public class QOVFBsrdrQDT {

  /**
   * These fields are not final, so an assignment anywhere changes the value every later reader
   * sees. Because they are not compile-time constants, reads are not inlined at call sites.
   */
  public static String AMNQXHtTRAlae = "android";

  public static String BQZXOurPZbuQx = "";

  public static String BVWOQs = "";

  public static String BfcXWzZeMhMAyn = "value";

  public static String EKcIcXpBUCjyU = "dispatcher";

  public static String EkhlLiye = "VIOLATED_POLICY";

  public static String FOksvPZjPNfIv = "GPSInfoIFDPointer";

  public static String GQHRWcqfgzj = "plugin";

  public static String IGAcDnLr = "323";

  public static String IotHBfgf = "Limit";

  public static String IpuXQJPopGKJ = "";

  public static String JTsvDHKU = ", ";

  public static String JVg = "application";

  public static String KbcKVx = "chunked";

  public static String KuBatg = "invalid orientation.";

  public static String NOGAEu = "0";

  public static String NVMUkPQ = "ExifIFDPointer";

  public static String NprOVq = "";

  public static String NzACtIIRoCIrAlX = "MATCH_CONSTRAINT";

  public static String ORohcAa = "400";

  public static String PGzaM = "";

  public static String QIOkktvcNVRZFZA = "";

  public static String RKXAR = "218";

  public static String RKdKRRaOJEs = "propertyName";

  public static String RWDrWaxvkdk = "<this>";

  public static String TAF = "CLOSE_HANDLER_INVOKED";

  public static String VgxDuTdVNsvRXJ = "WorkSpec";

  public static String WCQZ = "redfin";

  public static String WMhLUwf = "}";

  public static String XaaUJJrdOQTx = "";

  public static String XwLHT = " ";

  public static String ZFPT = "";

  public static String cMkfuDcBlmV = "Device type: ";

  public static String dhi = "";

  public static String eTdgRijFHBkrX = "";

  public static String gQM = "";

  public static String hsfTid = "";

  /**
   * The text ends at '=', so a value is appended directly: adding "true" yields
   * "AbsBlockVariants(positive=true".
   */
  public static String iOovjULfV =
      "AbsBlockVariants(positive=";

  public static String jVkfqYS = "";

  public static String jdOrLkgjFifRn = "";

  public static String kaEzZYpAdQls = "";

  public static String ldQmdOipK = "Rect graph center X: ";

  public static String mFsYKeoqqV = "charset";

  public static String nUxaBFdQxgJNVUB = "Sec-WebSocket-Key";

  public static String nvsMJCaf = ", implementationOptions=";

  public static String obkGmsKPMLMyLMr = "";

  public static String pKV = "";

  public static String pcVNpNekLCLGnJ = "0";

  public static String qDbTlxcQQRrwBEM = "pack_names";

  public static String qKFiR = "";

  public static String qSJtVFJprUFd = "";

  public static String qnB = "";

  public static String shGbBolvdYrYjN = "305";

  public static String sydwCeJjDbTn = "";

  public static String tUw = "text";

  public static String tbjubVBrMGyyqv = "";

  public static String uOJ = "";

  public static String uYCVeERLmw = "";

  /**
   * The text ends with an open backtick, so code that appends a table name must still add the
   * closing backtick and parenthesis.
   */
  public static String vVtcupBSFNcEM = "PRAGMA table_info(`";

  public static String wQchfgQkSCqP = "TLS_ECDHE_ECDSA_WITH_NULL_SHA";

  /**
   * This field has the same text as RWDrWaxvkdk, and pcVNpNekLCLGnJ matches NOGAEu. They are
   * separate fields, so reassigning one leaves its twin unchanged.
   */
  public static String xxbkOmsJHv = "<this>";

  public static String zomxWvVjkPNVz = "";
}
