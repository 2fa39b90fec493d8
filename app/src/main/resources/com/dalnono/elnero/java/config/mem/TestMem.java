// Probe run by MemorySelector with a candidate Java: prints the physical memory size in bytes on
// its first line. TestMem.class beside this file is built from it with:
// javac --release 8 -d . TestMem.java
import java.lang.management.ManagementFactory;

public class TestMem {
    public static void main(String[] args) {
        // The cast needs a JVM that provides com.sun.management; on any other the probe fails with
        // ClassCastException.
        System.out.println(((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize());
    }
}
