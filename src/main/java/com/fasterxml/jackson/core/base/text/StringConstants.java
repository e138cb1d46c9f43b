/*
 * Holds shared string values as public static fields of one class, which other code reads and
 * writes directly by name, with no methods or instances involved.
 */
package com.fasterxml.jackson.core.base.text;

/**
 * None of the fields is final, so an assignment anywhere in the program changes the value that
 * every later reader sees; this class does nothing to coordinate such writes between threads.
 */
public class StringConstants {
    /**
     * Each numbered field starts out holding the same literal, so only reassignment from other
     * code can make their values differ.
     */
    public static String textConstant01 = "";
    public static String textConstant02 = "";
    public static String textConstant03 = "";
    public static String textConstant04 = "";
    public static String textConstant05 = "";
    public static String textConstant06 = "";
    public static String textConstant07 = "";
    public static String textConstant08 = "";
    public static String textConstant09 = "";
    public static String textConstant10 = "";
    public static String textConstant11 = "";
    public static String textConstant12 = "";
    public static String textConstant13 = "";
    public static String textConstant14 = "";
    public static String textConstant15 = "";
    public static String textConstant16 = "";
    public static String textConstant17 = "";
    public static String textConstant18 = "";
    public static String textConstant19 = "";
    public static String textConstant20 = "";
    public static String textConstant21 = "";
    public static String textConstant22 = "";
    public static String textConstant23 = "";
    /**
     * Holds a single space character and is the only field named for its content rather than by
     * number.
     */
    public static String SPACE = " ";
    public static String textConstant24 = "";
    public static String textConstant25 = "";
    public static String textConstant26 = "";
    public static String textConstant27 = "";
    public static String textConstant28 = "";
    public static String textConstant29 = "";
    public static String textConstant30 = "";
    public static String textConstant31 = "";
    public static String textConstant32 = "";
    public static String textConstant33 = "";
    /**
     * The numbered fields run from 01 to 34 without gaps, with SPACE placed between 23 and 24.
     */
    public static String textConstant34 = "";
}
