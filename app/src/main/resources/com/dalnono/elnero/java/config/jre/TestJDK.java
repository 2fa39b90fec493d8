// Probe run by the Java options (JavaUtils, MemorySelector) with a candidate Java: prints its
// version, architecture and vendor as key=value lines. TestJDK.class beside this file is built from
// it with: javac --release 8 -d . TestJDK.java
public class TestJDK {
    public static void main(String[] args) {
        for (String key : new String[]{"java.version", "os.arch", "java.vendor"}) {
            // The empty default prints "key=" rather than "key=null" when a property is unset.
            System.out.println(key + "=" + System.getProperty(key, ""));
        }
    }
}
