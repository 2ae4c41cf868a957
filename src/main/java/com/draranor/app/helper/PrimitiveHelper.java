/*
 * Unboxes each Long into a new long array of the same length; a null element throws
 * NullPointerException.
 */
package com.draranor.app.helper;

public class PrimitiveHelper {

    public static long[] toPrimitives(Long ... longs) {
        long[] ret = new long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            ret[i] = longs[i];
        }
        return ret;
    }
}
