package com.parse;

/** Tests only: lets each Robolectric test start Parse afresh (Parse.initialize works once per class loader). */
public final class ParseTestAccess {

    private ParseTestAccess() {
    }

    public static void destroy() {
        Parse.destroy();
    }
}
