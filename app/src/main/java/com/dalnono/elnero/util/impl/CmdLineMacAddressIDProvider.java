/*
 * Collects hardware MAC addresses as machine ID candidates, formatted as six uppercase hex pairs
 * joined by hyphens. It tries the Java network interface list first. If that finds nothing, it
 * runs the platform's interface listing tool (netstat on Windows, ip or ifconfig elsewhere) and
 * scrapes MACs out of its text with a regex. As a last resort it writes that command into a script
 * in a temp directory, runs it through a shell and reads the redirected output file. Adapters
 * whose names look virtual, loopback or dummy are skipped, and the all-zero address is dropped
 * before the result is returned.
 */
package com.dalnono.elnero.util.impl;

import com.dalnono.elnero.util.MachineIDProvider;
import com.dalnono.elnero.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class CmdLineMacAddressIDProvider extends MachineIDProvider {
    /**
     * Upper-case substrings tested against the upper-cased interface display name in isVMMac; a
     * hit anywhere in the name marks the interface as virtual.
     */
    private static final String[] INVALID_NAMES = new String[]{
        "VIRTUALBOX",
        "LOOPBACK",
        "VMWARE",
        "VIRTUAL",
        "VMNET",
        "DUMMY"
    };

    public CmdLineMacAddressIDProvider() {}

    /**
     * The appendRnd flag is not used here; an IOException from any lookup stage is logged and
     * turned into an empty array instead of propagating.
     */
    @Override
    public String[] getIDCandidates(boolean appendRnd) {
        try {
            return getIDCandidatesImpl();
        } catch (IOException ex) {
            Logger.getLogger(CmdLineMacAddressIDProvider.class.getName()).log(Level.SEVERE, null, ex);
            return new String[0];
        }
    }

    /**
     * Each stage runs only when the previous one produced nothing, so one usable adapter from the
     * Java API skips the command-line tools entirely. The HashSet removes duplicates, so the
     * returned order is not defined.
     */
    private String[] getIDCandidatesImpl() throws IOException {
        ArrayList<String> ids = getInterfaces(); //uses the Java network API first
        
        if (ids.isEmpty()) {
            ids = getInterfacesImpl(); //fall back to command line tools
            if (ids.isEmpty()) {
                ids = getInterfacesImpl_LastResort();
            }
        }

        HashSet<String> uniqueIds = new HashSet<>(ids);
        // Every stage ends in hyphen form, because the fallbacks convert ':' or ' ' to '-', so
        // this single string covers the all-zero address from any source.
        uniqueIds.remove("00-00-00-00-00-00");
        return uniqueIds.toArray(new String[uniqueIds.size()]);
    }

    private static ArrayList<String> getInterfaces() throws IOException {
        ArrayList<String> output = new ArrayList<>();
        
        Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
        while (netInterfaces.hasMoreElements()) {
            NetworkInterface currInterface = (NetworkInterface)netInterfaces.nextElement();
            byte[] mac = currInterface.getHardwareAddress();

            // Requiring exactly six bytes keeps the fixed six-step loop below inside the array;
            // isVirtual is checked again inside isVMMac.
            if (mac == null || mac.length != 6 || currInterface.isVirtual() || isVMMac(currInterface)) { //filter mac addresses
                continue;
            }
            
            StringBuilder sb = new StringBuilder(); //get formatted string
            for(int i = 0; i < 6 ; i++){
                // %02X on a byte prints its unsigned value, e.g. byte -1 gives FF and 10 gives 0A;
                // a hyphen follows every pair but the last, giving e.g. 00-1A-2B-3C-4D-5E.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
            }
            output.add(sb.toString());
        }
        
        return output;
    }
    
    private static boolean isVMMac(NetworkInterface ni){
        if(ni.isVirtual())
            return true;
            
        String displayName = ni.getDisplayName();
        // Matching is by substring, so a display name such as "My Virtual Adapter" is rejected
        // through VIRTUAL.
        for(String INVALID_NAME : INVALID_NAMES){
            if(displayName.toUpperCase().contains(INVALID_NAME))
                return true;
        }
        
        return false;
    }

    /**
     * Chooses a listing command by OS name, runs it and returns sorted, hyphen-separated MACs
     * scraped from its output. Windows uses netstat -nr, whose MACs appear as space-separated
     * pairs. Elsewhere the first existing ip binary is run with "link"; failing that, the first
     * ifconfig binary is run with "-a". An IOException is thrown when neither binary exists.
     */
    private static ArrayList<String> getInterfacesImpl() throws IOException {
        ArrayList<String> returner;
        String type = System.getProperty("os.name");
        String command;

        String[] linuxcmds = {"/sbin/ip", "/usr/local/sbin/ip", "/usr/sbin/ip", "/usr/bin/ip", "/bin/ip", "/usr/local/bin/ip"};
        String[] unixcmds = {"/sbin/ifconfig", "/usr/local/sbin/ifconfig", "/usr/sbin/ifconfig", "/usr/bin/ifconfig", "/bin/ifconfig", "/usr/local/bin/ifconfig"};

        if (type.toLowerCase().contains("windows")) {
            command = "netstat -nr";
            returner = parseInterfaces(runExt(command), type);
            for (int i = 0; i < returner.size(); i++) { //filter data
                returner.set(i, returner.get(i).replace(' ', '-'));
            }
        } else {
            String reallocation = checkIfConfigExists(linuxcmds);
            if (!reallocation.equals("no")) {
                command = reallocation + " link";
            } else {
                reallocation = checkIfConfigExists(unixcmds); //alternative

                if (!reallocation.equals("no")) {
                    command = reallocation + " -a"; //needed, by default shows only active ones
                } else {
                    throw new IOException("Could not find ifconfig on this system!");
                }
            }

            
            // runExt tags every stderr line with CMD_ERROR, so this branch runs whenever the tool
            // wrote to stderr. If MACs were still parsed they are returned unsorted; otherwise an
            // IOException is raised whose message depends on whether the text mentions a
            // permission problem.
            String output = runExt(command);
            if(output.contains("CMD_ERROR")){
                ArrayList<String> tmp = parseInterfaces(output, type);
                if (tmp.size() <= 0) { //filter data
                    if (output.toUpperCase().contains("PERMISSION")) {
                        throw new IOException("An permission problem occured while running the command:" + output);
                    } else {
                        throw new IOException("An error occured while running the command:" + output);
                    }
                } else {
                    for (int i = 0; i < tmp.size(); i++) { //filter data
                        tmp.set(i, tmp.get(i).replace(':', '-'));
                    }

                    return tmp;
                }
            } else {
                returner = parseInterfaces(output, type);
                
                for (int i = 0; i < returner.size(); i++) { //filter data
                    returner.set(i, returner.get(i).replace(':', '-'));
                }
            }
        }

        // Sorting happens only on the Windows path and the clean non-Windows path, not on the
        // stderr branch above.
        Collections.sort(returner);
        return returner;

    }

    /**
     * Upper-cases the text and splits it into lines. On non-Windows systems it keeps the first
     * colon-separated six-pair match per line, skipping lines that start with PAN or name VMNET,
     * VIRTUALBOX, LOOPBACK or DUMMY. On Windows it keeps every space-separated six-pair match per
     * line, skipping lines naming VMWARE VIRTUAL, VIRTUALBOX or LOOPBACK.
     */
    private static ArrayList<String> parseInterfaces(String in, String type) throws IOException {
        try {
            ArrayList<String> returner = new ArrayList<>();
            in = in.toUpperCase().replaceAll("\r", "\n"); //normalize string, makes an easy way to render between Windows and UNIX/BSD/Mac Os X line endings
            String[] blobs = in.split("\n");
            
            if (!type.toLowerCase().contains("windows")) {
                for (String temp : blobs) {
                    if (!temp.startsWith("PAN") && !temp.contains("VMNET") && !temp.contains("VIRTUALBOX") && !temp.contains("LOOPBACK") && !temp.contains("DUMMY")) { //filter out virtual MAC's
                        // \w accepts any word character, not only hex digits, and find runs once
                        // per line. For example, "LINK/ETHER 00:1A:2B:3C:4D:5E BRD
                        // FF:FF:FF:FF:FF:FF" yields only 00:1A:2B:3C:4D:5E.
                        Pattern macpatt = Pattern.compile("\\w{2}:\\w{2}:\\w{2}:\\w{2}:\\w{2}:\\w{2}");
                        Matcher match = macpatt.matcher(temp);
                        
                        if (match.find()) {
                            String foo = match.group().trim();
                            if(!"00 00 00 00 00 00".equals(foo))
                                returner.add(foo);
                        }
                    }
                }
            } else {
                for (String temp : blobs) {
                    if (!temp.contains("VMWARE VIRTUAL") && !temp.contains("VIRTUALBOX") && !temp.contains("LOOPBACK")) { //filter out virtual MAC's
                        Pattern macpatt = Pattern.compile("\\w{2} \\w{2} \\w{2} \\w{2} \\w{2} \\w{2}");
                        Matcher match = macpatt.matcher(temp);
                        // A Windows line can hold several matches and all are kept; callers then
                        // replace the spaces with hyphens.
                        while (match.find()) {
                            returner.add(match.group());
                        }
                    }
                }
            }
	    
            return returner;
        } catch (StringIndexOutOfBoundsException e) {
            throw new IOException("It was in here" + e.toString());
        }
    }

    /**
     * Runs the command directly rather than through a shell, so redirection or pipes in the string
     * are not interpreted. Stdout is read to its end before stderr, and both come back as one
     * newline-terminated string with stderr lines prefixed by CMD_ERROR.
     */
    private static String runExt(String command) throws IOException {
        BufferedReader stdInput = null;
        BufferedReader stdError = null;
        
        try {
            String ret = "";
            String s;
            Process p = Runtime.getRuntime().exec(command);
            
            stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            
            while ((s = stdInput.readLine()) != null) {
                ret += s + "\n";
            }
            
            while ((s = stdError.readLine()) != null) {
                ret += "CMD_ERROR:" + s + "\n"; //must be added to differentiate between genuine string and failed string
            }
            
            return ret;
        } finally {
            if(stdInput != null){
                try{
                    stdInput.close();
                }catch(IOException ex){}
            }
            if(stdError != null){
                try{
                    stdError.close();
                }catch(IOException ex){}
            }
        }
    }

    /**
     * Returns the first path that exists, or the sentinel "no" when none does; callers compare
     * against that sentinel rather than null.
     */
    private static String checkIfConfigExists(String[] locations) { //test for at least one
        for (String location : locations) {
            File f = new File(location);
            if (f.exists()) {
                return location;
            }
        }
        return "no";
    }

    /**
     * Writes the listing command into a script inside a fresh temp directory, launches it, polls
     * for the redirected output file and parses it the same way as getInterfacesImpl. Any failed
     * step returns an empty list, and only the success path deletes the temp directory.
     */
    private static ArrayList<String> getInterfacesImpl_LastResort() throws IOException {
        ArrayList<String> interfaces = new ArrayList<>();
        
        String type = System.getProperty("os.name").toLowerCase();
        Path tmpDirPath = Files.createTempDirectory("elnero_" + System.currentTimeMillis());
        File tmpDir = tmpDirPath.toFile();
        tmpDir.mkdirs();
        
        File FILE_COMMAND_OUTPUT = new File(tmpDir, "command_output.txt");
        // A null result means the script file could not be newly created, and the method gives up
        // with an empty list.
        File FILE_COMMAND_TEST = populateCommandTestFile(tmpDir, FILE_COMMAND_OUTPUT, type);
        if (FILE_COMMAND_TEST == null) {
            return interfaces;
        }
        
        Process p = executeCommandFile(FILE_COMMAND_TEST, type);
        if (p == null) {
            return interfaces;
        }
        
        // The launched process is never waited on, so completion is detected by polling for the
        // output file instead.
        if (!waitForResultsToBePublishedToFile(FILE_COMMAND_OUTPUT)) {
            return interfaces;
        }
        
        String outputFromFile = readOutputFromFile(FILE_COMMAND_OUTPUT);
        interfaces = parseInterfaces(outputFromFile, type);
        // filterInterfaces tests for lower-case "windows", which relies on type being lower-cased
        // at the top of this method.
        filterInterfaces(interfaces, type);
        
        FileUtils.deleteQuietly(tmpDir);
        
        return interfaces;
    }

    private static void filterInterfaces(ArrayList<String> interfaces, String type) {
        if (type.contains("windows")) {
            for (int i = 0; i < interfaces.size(); i++) { //filter data
                interfaces.set(i, interfaces.get(i).replace(' ', '-'));
            }
        } else {
            for (int i = 0; i < interfaces.size(); i++) { //filter data
                interfaces.set(i, interfaces.get(i).replace(':', '-'));
            }
        }
    }

    private static String readOutputFromFile(File outputFile) throws IOException {
        // Lines are rejoined with the platform separator; on Windows its \r becomes an extra
        // newline in parseInterfaces, which only adds empty lines.
        String LINE_SEPARATOR = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        try (FileReader fr = new FileReader(outputFile)) {
            try (BufferedReader br = new BufferedReader(fr)) {
                String s;
                while ((s = br.readLine()) != null) {
                    sb.append(s).append(LINE_SEPARATOR);
                }
            }
        }
        
        return sb.toString();
    }

    /**
     * A missing file has length 0, so the loop sleeps 250 ms while the file is absent, up to ten
     * times. A further 100 ms then gives the writer time to finish. Success means the file exists
     * and is non-empty at that point, after at most about 2.6 s.
     */
    private static boolean waitForResultsToBePublishedToFile(File outputFile) {
        // 10x250 - try for about 2.5s
        int hitLimit = 10;
        while (--hitLimit >= 0 && !outputFile.exists() && outputFile.length() == 0L) {
            ThreadUtil.sleep(250L);
        }
        
        ThreadUtil.sleep(100L);
        if (outputFile.exists() && outputFile.length() > 0L) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * On Windows, "start" opens the script in a separate window and returns at once; elsewhere sh
     * runs the script file.
     */
    private static Process executeCommandFile(File commandFile, String type) throws IOException {
        if (type.contains("windows")) {
            return Runtime.getRuntime().exec("cmd /c start " + commandFile.getAbsolutePath());
        }
        else {
            return Runtime.getRuntime().exec("sh " + commandFile.getAbsolutePath());
        }
    }

    /**
     * Creates command_test.cmd or command_test.sh holding one line that redirects netstat -nr, ip
     * link or ifconfig -a into destinationFile; type must already be lower-cased. These commands
     * are found through PATH, unlike the fixed paths in getInterfacesImpl. Returns null if the
     * file already exists.
     */
    private static File populateCommandTestFile(File parentDir, File destinationFile, String type) throws IOException {
        String extention;
        String contents;
        
        if (type.contains("windows")) {
            extention = ".cmd";
            contents = "cmd /c netstat -nr > " + destinationFile.getAbsolutePath() + " & exit";
        } else if (type.contains("linux")) {
            extention = ".sh";
            contents = "ip link > " + destinationFile.getAbsolutePath() + " & exit";
        } else {
            extention = ".sh";
            contents = "ifconfig -a > " + destinationFile.getAbsolutePath() + " & exit";
        }
        
        File file = new File(parentDir, "command_test" + extention);
        if (!file.createNewFile()) {
            return null;
        }
        
        try (FileWriter fw = new FileWriter(file)) {
            try (BufferedWriter bw = new BufferedWriter(fw)) {
                bw.append(contents);
            }
        }

       return file;
    }
}
