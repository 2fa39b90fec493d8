/*
 * Assembles the standard request entries in a fixed insertion order: a random nonce, the current
 * time, the API key, machine ID candidates, and version and platform details. The returned map is
 * a fresh mutable LinkedHashMap, so callers can add entries before handing it to
 * ElneroRestRequest, which keeps that order in the encrypted blob.
 */
package com.dalnono.elnero.rest;

import com.dalnono.elnero.util.MachineIDProvider;
import com.dalnono.elnero.util.ElneroHelper;
import com.dalnono.elnero.util.Version;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class StandardRestEntries {
    /**
     * One SecureRandom instance is shared by all calls, making nonces hard to predict.
     */
    private static final Random RAND = new SecureRandom();

    public static Map<String, String> get(String apiKey, boolean machineIDsAppendRnd) {
        Version ver = Version.getCurrent();
        
        // The nonce is the decimal text of a random int passed through Math.abs, so -1234 becomes
        // "1234". The time is epoch milliseconds as text.
        String nonce = Integer.toString(Math.abs(RAND.nextInt()));
        String time = Long.toString(System.currentTimeMillis());
        String version = ver.toString(false, true, false);
        String subtitle = ver.getSubtitle();
        String oem = ver.getOem();
        ElneroHelper.getCountry();
        String platformArch = ElneroHelper.getOSArch();
        String platformName = ElneroHelper.getOSName();
        String platformVersion = ElneroHelper.getOSVersion();
        String javaVersion = ElneroHelper.getJavaVersion();
        String[] machineIDs = MachineIDProvider.getDefault().getIDCandidates(machineIDsAppendRnd);
        // Candidate IDs are joined with commas, so {"a","b"} becomes "a,b". An empty array gives
        // an empty string, which ElneroRestRequest then omits.
        String machineIDsStr = Arrays.stream(machineIDs).collect(Collectors.joining(","));
        
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(ElneroRestElements.NONCE, nonce);
        entries.put(ElneroRestElements.TIME, time);
        // A null or empty apiKey is stored here but dropped when the request text is built.
        entries.put(ElneroRestElements.API_KEY, apiKey);
        entries.put(ElneroRestElements.MACHINE_IDS, machineIDsStr);
        entries.put(ElneroRestElements.ELNERO_PRODUCT_NAME, Version.getCurrent().toString(true, false, true));
        entries.put(ElneroRestElements.VERSION, version);
        entries.put(ElneroRestElements.SUBTITLE, subtitle);
        entries.put(ElneroRestElements.OEM, oem);
        entries.put(ElneroRestElements.PLATFORM_ARCH, platformArch);
        entries.put(ElneroRestElements.PLATFORM_NAME, platformName);
        entries.put(ElneroRestElements.PLATFORM_VERSION, platformVersion);
        entries.put(ElneroRestElements.JAVA_VERSION, javaVersion);
        return entries;
    }
}
