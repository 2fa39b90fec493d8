/*
 * Collects this machine's network hardware addresses as ID candidates by running an external
 * command and scraping its text output. getIDCandidates calls getIDCandidatesImpl, which calls
 * getInterfacesImpl. On Windows that runs netstat -nr; elsewhere it probes a fixed list of
 * ifconfig paths with checkIfconfigexists and runs the first one found with -a. runExt returns the
 * standard output lines followed by the standard error lines, each error line tagged CMD_ERROR:,
 * and parseInterfaces pulls six two-character groups out of each uppercased line. Separators
 * become dashes, duplicates and the all-zero address are dropped, and an IOException anywhere
 * yields an empty array.
 */
package com.dalnono.elnero.util.impl;

import com.dalnono.elnero.util.MachineIDProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmdLineMacAddressIDProvider extends MachineIDProvider
{
    public CmdLineMacAddressIDProvider()
    {
    }
    
    /**
     * Failures are logged at SEVERE and turned into an empty array, so callers never receive an
     * IOException from this method.
     */
    @Override
    public String[] getIDCandidates()
    {
        try
        {
            return getIDCandidatesImpl();
        }
        catch (IOException ex)
        {
            Logger.getLogger(CmdLineMacAddressIDProvider.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new String[0];
    }
    
    private String[] getIDCandidatesImpl() throws IOException
    {
        ArrayList<String> ifList = getInterfacesImpl();
        // The HashSet drops duplicates, such as one adapter matched on two lines, but it also
        // discards the sorted order built by getInterfacesImpl, so the order of the returned array
        // is unspecified.
        Set<String> ifSet = new HashSet<String>(ifList);
        // Every address has already been rewritten with dashes by getInterfacesImpl, which is the
        // form this removal compares against.
        ifSet.remove("00-00-00-00-00-00");
        return ifSet.toArray(new String[ifSet.size()]);
    }
    
    private static ArrayList<String> getInterfacesImpl() throws IOException
    {
        String osType = System.getProperty("os.name");
        ArrayList macAdapters = new ArrayList();
        
        // Probed in this order, and the first path that exists is used.
        String[] ifCmds =
        {
            "/sbin/ifconfig",
            "/usr/local/sbin/ifconfig",
            "/usr/sbin/ifconfig",
            "/usr/bin/ifconfig",
            "/bin/ifconfig",
            "/usr/local/bin/ifconfig"
        };
        
        // The check is a case-insensitive substring test, so any os.name containing windows takes
        // the netstat branch.
        if (osType.toLowerCase().contains("windows"))
        {
            String parseResult = runExt("netstat -nr");
            macAdapters = parseInterfaces(parseResult, osType);
            //just to keep convention
            for (int i = 0; i < macAdapters.size(); i++)
            {
                // Windows matches are space-separated, so 00 1A 2B 3C 4D 5E becomes
                // 00-1A-2B-3C-4D-5E.
                macAdapters.set(i, ((String) macAdapters.get(i)).replace(' ', '-'));
            }
        }
        else // Assume unix or linux
        {
            String ifCmd = checkIfconfigexists(ifCmds);
            // checkIfconfigexists reports a missing command with the sentinel string no rather
            // than null.
            if (ifCmd.equals("no"))
            {
                throw new IOException("Could not find ifconfig on this system!");
            }
            String parseResult = runExt(ifCmd + " -a");
            // Any standard error output marks the text with CMD_ERROR. Addresses found despite it
            // are still returned, dashed but not sorted. Only when none are found does it throw,
            // with a separate message if the text mentions a permission problem.
            if (parseResult.contains("CMD_ERROR"))
            {
                ArrayList as = parseInterfaces(parseResult, osType);
                if (as.size() > 0)
                {
                    for (int i = 0; i < as.size(); i++)
                    {
                        as.set(i, ((String) as.get(i)).replace(':', '-'));
                    }
                    return as;
                }
                if (parseResult.toUpperCase().indexOf("PERMISSION") >= 0)
                {
                    throw new IOException("An permission problem occured while running the command:" + parseResult);
                }
                throw new IOException("An error occured while running the command:" + parseResult);
            }
            macAdapters = parseInterfaces(parseResult, osType);
            //just to keep convention
            for (int i = 0; i < macAdapters.size(); i++)
            {
                macAdapters.set(i, ((String) macAdapters.get(i)).replace(':', '-'));
            }
        }
        // Sorting uses natural String order on the dashed addresses.
        Collections.sort(macAdapters);
        return macAdapters;
    }
    
    /**
     * Finds the HWAddresses in the given output of netstat (windows) or
     * ifconfig (other systems)
     *
     * @return HWAddresses found in the parse
     */
    private static ArrayList<?> parseInterfaces(String scanText, String osType) throws IOException
    {
        String stripper;
        
        ArrayList<Object> addresses = new ArrayList<Object>();
        try
        {
            // Uppercasing makes the keyword filters case-insensitive, and turning carriage returns
            // into newlines lets one split handle both CRLF and LF output; the extra empty lines
            // simply match nothing.
            String[] output = scanText.toUpperCase().replaceAll("\r", "\n").split("\n");
            
            // If the operating system is not windows, then a different parser is used
            if (!osType.toLowerCase().contains("windows"))
            {
                // This is for unix / linux
                for (String line : output)
                {
                    // Only the line containing one of these keywords is skipped, so an address is
                    // filtered out only when it sits on the same line as the keyword.
                    if (line.startsWith("PAN") || line.contains("VMNET") || 
                            line.contains("VIRTUALBOX") || line.contains("LOOPBACK") || 
                            line.contains("DUMMY"))
                    {
                        continue;
                    }
                    // \w matches letters, digits and underscore, so any six colon-separated pairs
                    // match, such as 00:1A:2B:3C:4D:5E; the find loop collects every such group on
                    // the line.
                    stripper = "\\w{2}:\\w{2}:\\w{2}:\\w{2}:\\w{2}:\\w{2}";
                    Pattern pat = Pattern.compile(stripper);
                    Matcher mat = pat.matcher(line);
                    while (mat.find())
                    {
                        String address = mat.group().trim();
                        if (!("00 00 00 00 00 00".equals(address)))
                        {
                            addresses.add(address);
                        }
                    }
                }
            }
            else	// This is for windows
            {
                for (String line : output)
                {
                    // Strip out VMWare and other adaptors
                    if (line.contains("VMWARE VIRTUAL") || line.contains("VIRTUALBOX") || line.contains("LOOPBACK"))
                    {
                        continue;
                    }
                    // The Windows pattern expects six space-separated pairs, which
                    // getInterfacesImpl later joins with dashes.
                    stripper = "\\w{2} \\w{2} \\w{2} \\w{2} \\w{2} \\w{2}";
                    Pattern pat = Pattern.compile(stripper);
                    Matcher mat = pat.matcher(line);
                    while (mat.find())
                    {
                        String gg = mat.group();
                        addresses.add(gg);
                    }
                }
                
            }
        }
        catch (StringIndexOutOfBoundsException ex)
        {
            // Only StringIndexOutOfBoundsException is converted to IOException; other runtime
            // exceptions propagate to the caller.
            throw new IOException("It was in here" + ex.toString());
        }
        
        return addresses;
    }
    
    /**
     * This method runs the passed in command, and returns the output.
     *
     * @param sCmd The command to be executed.
     * @return The output from the executed command.
     */
    private static String runExt(String sCmd) throws IOException
    {
        String sOutput;
        BufferedReader oStdIn = null, oErrIn = null;
        try
        {
            Runtime oRt = null;
            Process oProc = null;
            oRt = Runtime.getRuntime();
            
            sOutput = "";
            // Runtime.exec splits the command string on whitespace, so ifCmd plus " -a" runs as a
            // program with one argument.
            oProc = oRt.exec(sCmd);
            
            oStdIn = new BufferedReader(new InputStreamReader(oProc.getInputStream()));
            oErrIn = new BufferedReader(new InputStreamReader(oProc.getErrorStream()));
            String s = "";
            // Standard output is read to the end before standard error is read, so error lines
            // always follow normal output in the result.
            while ((s = oStdIn.readLine()) != null)
            {
                sOutput = sOutput + s + "\n";
            }
            while ((s = oErrIn.readLine()) != null)
            {
                sOutput = sOutput + "CMD_ERROR:" + s + "\n";
            }
            
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the result or an exception
            // already in flight.
            if (oStdIn != null)
            {
                try
                {
                    oStdIn.close();
                }
                catch (IOException ioe)
                {
                }
            }
            if (oErrIn != null)
            {
                try
                {
                    oErrIn.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
        return sOutput;
    }
    
    /**
     * This method determines if ifconfig exists on the system
     */
    private static String checkIfconfigexists(String[] ifCmds)
    {
        // Only existence is tested, not whether the file can be executed.
        for (String s : ifCmds)
        {
            if ((new File(s)).exists())
            {
                return s;
            }
        }
        return "no";
    }
}
