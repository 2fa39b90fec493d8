/*
 * Maps the License root element of a license blob onto plain string fields and two lists, using
 * the Simple XML framework. Unknown elements are ignored because of strict=false. The list getters
 * return an immutable empty list in place of null, so callers can iterate without checks.
 */
package com.dalnono.elnero.licensing.serialize;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Commercial license xml.
 */
@Root(name="License", strict=false)
public class LicenseXml {
    /**
     * Simple XML elements are required by default, so every element up to ApiKey must be present
     * or deserialization fails.
     */
    @Element(name="Nonce")
    private String nonce;
    
    @Element(name="FirstName")
    private String firstName;
    
    @Element(name="LastName")
    private String lastName;
    
    @Element(name="EmailAddress")
    private String emailAddress;
    
    @Element(name="LicenseKey")
    private String licenseKey;
    
    /**
     * The machine IDs are kept as one unparsed string.
     */
    @Element(name="MachineIDs")
    private String machineIds;
    
    @Element(name="ApiKey")
    private String apiKey;
    
    /**
     * Required: the Capabilities element must be present, with each entry read into a
     * CapabilityXml.
     */
    @ElementList(name="Capabilities")
    private List<CapabilityXml> capabilities;

    /**
     * The only optional collection; it stays null when absent, and the getter below covers that
     * case.
     */
    @ElementList(name = "SubscriptionPlans", required = false)
    private List<SubscriptionPlanStub> subscriptionPlans;

    public String getNonce() {
        return nonce;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getMachineIds() {
        return machineIds;
    }

    public String getApiKey() {
        return apiKey;
    }

    public List<CapabilityXml> getCapabilities() {
        // Returns the parsed list itself, so a caller's changes alter this object; the empty
        // fallback cannot be modified.
        return capabilities != null ? capabilities : Collections.emptyList();
    }

    public List<SubscriptionPlanStub> getSubscriptionPlans() {
        return subscriptionPlans != null ? subscriptionPlans : Collections.emptyList();
    }
}
