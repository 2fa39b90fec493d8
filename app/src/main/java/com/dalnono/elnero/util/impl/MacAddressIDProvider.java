/*
 * Supplies MAC addresses of network adapters as machine ID candidates, in uppercase
 * hyphen-separated hex. The first lookup stores its result in a static field shared by all
 * instances, so later calls return the same array without querying the network again. Candidates
 * come first from the interfaces bound to the local host name's addresses, then from all
 * interfaces minus virtual-looking ones, then from all interfaces unfiltered, stopping at the
 * first step that finds any.
 */
package com.dalnono.elnero.util.impl;

import com.dalnono.elnero.util.MachineIDProvider;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MacAddressIDProvider extends MachineIDProvider {
    /**
     * Null until the first lookup; an empty result is stored too, so a failed lookup is not
     * retried, and this same array is handed to every caller.
     */
    private static String[] _macAddresses;

    public MacAddressIDProvider() {
    }

    @Override
    public String[] getIDCandidates(boolean appendRnd) {
        if (_macAddresses == null) {
            _macAddresses = findMacAddresses();
        }
        return _macAddresses;
    }

    /**
     * Lookup exceptions are swallowed so a failure just moves on to the next strategy; null and
     * empty results are treated alike.
     */
    private String[] findMacAddresses() {
        String[] addresses = null;

        try {
            addresses = findByHostName(true);
        } catch (UnknownHostException ex) {
        }
        if (addresses != null && addresses.length > 0) {
            return addresses;
        }
        
        try {
            addresses = findByInterface(true);
        } catch (SocketException ex) {
        }
        if (addresses != null && addresses.length > 0) {
            return addresses;
        }
        
        try {
            addresses = findByInterface(false);
        } catch (SocketException ex) {
        }
        if (addresses != null && addresses.length > 0) {
            return addresses;
        }
        
        
        return new String[0];
    }

    private static String[] findByInterface(boolean ignoreVirtual) throws SocketException {
        Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
        ArrayList<String> candidates = new ArrayList<>();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
            addMacAddress(ni, candidates, ignoreVirtual);
        }
        
        return (String[]) candidates.toArray(new String[candidates.size()]);
    }

    private static String[] findByHostName(boolean ignoreVirtual) throws UnknownHostException {
        // getByInetAddress returns null for an address with no matching interface, which
        // addMacAddress ignores; a SocketException skips only that one address.
        InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
        ArrayList<String> candidates = new ArrayList<>();
        for (InetAddress address : addresses) {
            try {
                NetworkInterface ni = NetworkInterface.getByInetAddress(address);
                addMacAddress(ni, candidates, ignoreVirtual);
            } catch (SocketException ex) {
            }
        }
        
        return (String[]) candidates.toArray(new String[candidates.size()]);
    }

    /**
     * With ignoreVirtual set, interfaces are skipped when they have no display name, when the
     * lower-cased name contains "virtual" or "vmware", or when they report isVirtual. The all-zero
     * address and duplicates are dropped, keeping first-seen order.
     */
    private static void addMacAddress(NetworkInterface ni, List<String> candidates, boolean ignoreVirtual) throws SocketException {
        String mac = null;
        if (ni != null) {
            if (ignoreVirtual) {
                String display = ni.getDisplayName();
                if (display != null) {
                    display = display.toLowerCase();
                    if (!display.contains("virtual") && !display.contains("vmware") && !ni.isVirtual()) {
                        mac = getMac(ni);
                    }
                }
            } else {
                mac = getMac(ni);
            }
        }

        if (mac != null) {
            if(!"00-00-00-00-00-00".equals(mac)){
                if (!candidates.contains(mac))
                    candidates.add(mac);
            }
        }
    }

    private static String getMac(NetworkInterface ni) throws SocketException {
        byte[] mac = ni.getHardwareAddress();
        if (mac == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        // Any address length is formatted here, e.g. an 8-byte hardware address gives eight
        // hyphen-joined pairs, unlike the six-byte check in the command-line provider.
        for (int i = 0; i < mac.length; i++) {
            buffer.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        return buffer.toString();
    }
}
