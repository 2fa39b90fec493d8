// Stand-in for the graph library: platform check.
package dalrarel.A.J;

public final class zA {
    private zA() { }

    /** Whether running on Mac OS X. */
    public static boolean A() { return System.getProperty("os.name", "").toLowerCase().startsWith("mac"); }
}
