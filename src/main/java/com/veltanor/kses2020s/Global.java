/*
 * Holds the voting server base URL, site URL and conference code used app-wide.
 */
package com.veltanor.kses2020s;

public class Global {
    public static String EZVURL = "http://vote-server.example/voting/";
    public static String URL = "http://www.society-site.example/";

    public static String CODE = "kses2020s";
}
