/*
 * Holds the server base addresses and the event code string shared by the other screens.
 */
package com.veltanor.kses2019f;

public class  Global {

    public static String URL = "http://www.society.example/";
    public static String CODE = "kses2019f";
    public static String EZVURL = "http://vote.example/voting/";

}
