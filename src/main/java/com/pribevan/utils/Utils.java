/*
 * Null-safe equality: two nulls are equal, else a.equals(b) decides.
 */
package com.pribevan.utils;

import java.util.Objects;

public class Utils {

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
