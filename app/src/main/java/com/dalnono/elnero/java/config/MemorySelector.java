/*
 * Picks a Java heap size for the Java installation at a given home directory by launching child
 * JVMs and watching which `-Xmx` values start. `get` hands out one cached instance per home
 * string. On its first call, `getMax` asks a `TestMem` program for physical memory to bound the
 * search. It then binary-searches between 200 MB and that bound by running `TestJDK`, and keeps
 * the result in `_max`. `getPrefered` scales that cached maximum down; `getMin` is the fixed
 * fallback.
 */
package com.dalnono.elnero.java.config;

import com.dalnono.elnero.java.config.jre.ExecutionResults;
import com.dalnono.elnero.java.config.jre.FileProxy;
import com.dalnono.elnero.java.config.jre.JavaInfo;
import com.dalnono.elnero.java.config.jre.JavaUtils;
import com.dalnono.elnero.java.config.jre.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MemorySelector {
    /**
     * One selector per exact home string, so repeated `get` calls for the same string share the
     * cached maximum; `get` is synchronized, so lookups and inserts through it are serialized.
     */
    private static Map<String, MemorySelector> _selectors = new HashMap<String, MemorySelector>();
    private String _javaHome;
    /**
     * Stays null until the first `getMax` call, then holds the probed value so the slow
     * child-process search runs once per instance.
     */
    private Integer _max;
    
    public static synchronized MemorySelector get(String javaHomeLocation) {        
        MemorySelector selector = _selectors.get(javaHomeLocation);
        if(selector == null) {
            selector = new MemorySelector(javaHomeLocation);            
            _selectors.put(javaHomeLocation, selector);
        }
        return selector;
    }
    
    private MemorySelector(String javaHomeLocation) {
        _javaHome = javaHomeLocation;
    }
    
    /**
     * The result is truncated by the int cast. Example: with max 8000 and the checked directory
     * present this gives 5600; otherwise it gives 6400.
     */
    public int getPrefered() {
        System.out.println("Detecting appropriate heap size...");
        final int max = getMax();
        final File windowsPipeline = new File("C:\\Users\\VssAdministrator");
        if (windowsPipeline.exists() && max>7000) {
        	System.out.println("Using adjustment factor of 0.7 instead of 0.8...");
                return (int) (max * 0.7);
        }
        return (int) (max*0.8);
    }
    
    public int getMin() {
        return 64;
    }
    
    public int getMax() {        
        if(_max == null) {
            File executable = JavaUtils.getExecutable(new File(_javaHome));
                        
            File testJdk = FileProxy.getFile("resource:com/dalnono/elnero/java/config/jre/TestJDK.class");            
            // Without the test class resource no probing is possible, so the maximum falls back to
            // the 64 MB minimum.
            if(testJdk == null) {
                _max = getMin();
            } else {   
                final int closeEnough = 25;
                final int min = 200;
                // The search's upper bound is physical memory in MB, clamped into 200..248000; it
                // is treated as failing without ever being tried.
                final int max = getMaxHeapSize( min, 248000 );
                final int overhead = 300; //300m is the 'safety reserve' set for the java process
                final int safetyMargin = 300; //300m is an additional safety margin     
                int working = min;
                int notWorking = max;
                // Test min heap size, if fails get outta here!
                if( !tryHeapSize( working, executable, testJdk ) ) {
                    _max = getMin();
                } else {
                    // The loop keeps `working` as a size that launched and `notWorking` as one
                    // that failed or is the untested bound, and stops once they are within 25 MB.
                    // Example: 200 and 8000 try 4100 first.
                    while(notWorking - working > closeEnough) {
                        int mean = (working + notWorking)/2;
                        System.out.print( mean + "..." );
                        if(tryHeapSize( mean, executable, testJdk )) {
                            System.out.println("");
                            working = mean;
                        } else {
                            System.out.println(".");
                            notWorking = mean;
                        }
                    }
                    //Set allocated memory to the one that worked minus the safety overhead, rounded down to the hundreds
                    _max = Math.max( Math.round( ( working - overhead - safetyMargin ) / 100 ) * 100, min );
                }
            }
        }
        return _max;
    }
        
    /**
     * A size counts as working only if the child's stdout parses into a non-null `JavaInfo`; an
     * `IOException` counts as failure.
     */
    private boolean tryHeapSize(int heapSize, File executable, File testJdk)  {
        boolean success = false;
        try {
            ExecutionResults results = SystemUtils.executeCommand(true, executable.getAbsolutePath(), "-Xmx"+heapSize+"m", "-classpath", 
                    testJdk.getParentFile().getAbsolutePath(), "TestJDK");            
            JavaInfo jdkInfo = JavaInfo.getInfo( results.getStdOut(), true );
            if(jdkInfo != null) {
                success = true;
            }
        } catch (IOException ex) {
        }
        return success;
    }
    
    /**
     * `physicalMemorySize` stays -1 if the resource is missing or anything throws. That gives 0
     * megs, which is then clamped up to `minimum`.
     */
    private int getMaxHeapSize(final int minimum, final int maximum ) {
        long physicalMemorySize = -1;
        try {
            File executable = JavaUtils.getExecutable(new File(_javaHome));
            File testMem = FileProxy.getFile("resource:com/dalnono/elnero/java/config/mem/TestMem.class");

            if(testMem != null) {              
                ExecutionResults results = SystemUtils.executeCommand(true, executable.getAbsolutePath(), "-classpath", testMem.getParentFile().getAbsolutePath(), "TestMem");
                final String err = results.getStdErr();
                if( err!= null && err.length() > 0 )
                    System.out.println("err: " + err );
                // Only the first line of stdout is used, parsed as a byte count.
                final String[] memOut = results.getStdOut().split( System.getProperty( "line.separator" ) );
                
                System.out.println("memOut: " + memOut[0] );
                physicalMemorySize = Long.parseLong( memOut[0] );
            } 
        } catch (Exception ex) {  
            ex.printStackTrace();
        } 
        
        // 1048576 bytes per MB. Example: 17179869184 bytes becomes 16384.
        final int megs = (int) ( physicalMemorySize / 1048576 );
        final int heapSize = Math.max(Math.min(megs, maximum ), minimum );
        System.out.println("pm: "+ heapSize + "/" +megs );
        return heapSize;
    }    
}
