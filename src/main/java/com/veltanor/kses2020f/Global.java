/*
 * Holds the event code and base server addresses used to build request URLs.
 */
package com.veltanor.kses2020f;

public class Global {
    public static String CODE = "kses2020fall";
    public static String URL = "http://www.society-site.example/";
    public static String EZVURL = "http://vote-host.example/voting/";

}
