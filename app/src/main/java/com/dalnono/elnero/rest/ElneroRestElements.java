/*
 * Element names shared by request building and response parsing. Each constant is used as the tag
 * name in `<name>value</name>` text, either for an entry inside the encrypted blob or for an
 * element of the outer XML.
 */
package com.dalnono.elnero.rest;

public class ElneroRestElements {

    public static final String NONCE = "Nonce";
    public static final String TIME = "Time";
    public static final String API_KEY = "ApiKey";
    public static final String MACHINE_IDS = "MachineIDs";
    public static final String ELNERO_PRODUCT_NAME = "ProductName";
    public static final String VERSION = "Version";
    public static final String SUBTITLE = "Subtitle";
    public static final String OEM = "OEM";
    public static final String COUNTRY = "Country";
    public static final String PLATFORM_ARCH = "PlatformArch";
    public static final String PLATFORM_NAME = "PlatformName";
    public static final String PLATFORM_VERSION = "PlatformVersion";
    public static final String JAVA_VERSION = "JavaVersion";
    
    /**
     * Key, IV and Blob name the three elements of the outer request that ElneroRestRequest wraps
     * around the encrypted entries.
     */
    public static final String KEY = "Key";
    public static final String IV = "IV";
    public static final String BLOB = "Blob";
    
    /**
     * Signature, Message and Status are read from replies by ElneroRestResponse, alongside Nonce
     * and Blob.
     */
    public static final String SIGNATURE = "Signature";
    public static final String MESSAGE = "Message";
    public static final String STATUS = "Status";
}
