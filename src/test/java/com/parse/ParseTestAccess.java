package com.parse;

/** Tests only: lets each Robolectric test start Parse afresh (Parse.initialize works once per class loader). */
public final class ParseTestAccess {

    private ParseTestAccess() {
    }

    public static void destroy() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // the command cache Parse.initialize starts in the background came up after its test had ended, without the
            // network permission, so it has no connectivity notifier to leave: finish the reset Parse.destroy began
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
