package com.parse;

/**
 * Test-side: clears Parse's process-wide state so that the next test's LSRCApp can initialize it
 * again (Parse.destroy throws under the test host).
 */
public class ParseReset {
    public static void reset() {
        // Placed in package com.parse so it can reach the library's package-level state.
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
