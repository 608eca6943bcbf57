/*
 * Mutable static fields holding the event code and the base URLs used to build requests.
 */
package com.veltanor.kses2019s;

public class Global {
    public static String CODE = "kses2019s";
    public static String EZVURL = "http://vote.example/voting/";
    public static String URL = "http://www.society.example/";
}
