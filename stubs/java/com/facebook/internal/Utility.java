// Stand-in for the Facebook SDK internal Utility: the list helper the app uses.
package com.facebook.internal;

import java.util.ArrayList;
import java.util.Arrays;

public class Utility {
    @SafeVarargs
    public static <T> ArrayList<T> arrayList(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }
}
