/*
 * Stand-in Live2D 2 runtime (see jp/telvifen/Live2D.java): error reports.
 */
package jp.telvifen.util;

public class UtDebug {
    public static void error(String format, Object... args) {
        System.err.println(String.format(format, args));
    }
}
