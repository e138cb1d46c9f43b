/*
 * Holds a set of unrelated text constants, such as error messages, key names, label fragments and
 * digit strings, as public static String fields with no methods or logic. Other code reads the
 * values straight from the class. Because no field is final, any caller can reassign one at
 * runtime, and every later reader will see the new text. The class therefore has no order of calls
 * or setup to follow.
 */
package androidx.constraintlayout.core.motion.utils.EF;

public class LDYpjd {
    /**
     * Several fields here are empty strings, so joining one into other text adds nothing to it.
     */
    public static String BOnFrdAHPdq = "";
    public static String BxlYKhjFClW = "DelayMetCommandHandler";
    public static String DlCEkuuRtG = "Already Executed";
    /**
     * The leading space and the open parenthesis suggest this fragment is joined after other text.
     */
    public static String KzUomlxyrUk = " (";
    public static String LlUKrMA = "";
    public static String MIOH = "93";
    public static String NpbPXFYSVG = ", postviewImageFormat=";
    /**
     * A single slash, usable as a separator when strings are joined.
     */
    public static String PMDBrSNGkHntmkR = "/";
    public static String QIJoKmi = "EE(Main:";
    public static String REpJJiylQ = "Client failure";
    public static String RFlRizvvaWGvf = "";
    public static String Sjb = "; clickable: ";
    public static String VVJLdStn = "tableIds";
    public static String VfMUaZevOYQ = "Failed requirement.";
    public static String VoFBZdn = "name";
    /**
     * Digit strings like this one are stored as text, and nothing here parses them as numbers.
     */
    public static String bvFjkNNpMvenkf = "11";
    public static String cJQskCnNXE = "JpgFromRaw";
    public static String iJEsuuJMPvWN = "Can't change tag of fragment ";
    public static String jLdXDNCoNGAEhJ = "<this>";
    public static String jwAryfkqk = "rstStatusCode";
    public static String mhXh = "createFromFamiliesWithDefault";
    public static String nZJtctlqKEBAuhN = "sink(";
    public static String oVWjf = "";
    public static String pwnjV = "88";
    public static String qLkqRpt = "Unsupported meta version";
    public static String qlt = "";
    public static String rJJfc = "saveAllState: no fragments!";
    public static String rpNUqcf = "";
    public static String tvFYdaybiDMbRh = "copyOfRange(...)";
    public static String uAAokS = "value";
    public static String uPKxDsXd = "Operation is not supported for read-only collection";
    public static String ugDIkBB = "";
    public static String wWQd = "startOffset";
    public static String xsDofPonvqyP = "";
    public static String yDqgjEklBPgfK = " surfaceGroupId";
    public static String zHepiJKVgI = "Camera is not active.";
    public static String zuNyLxKiHlZJh = "NonDisposableHandle";

}
