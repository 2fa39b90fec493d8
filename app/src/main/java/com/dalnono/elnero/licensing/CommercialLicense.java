/*
 * Holds a commercial license's owner details, license key, machine ids, API keys and capability
 * list, and answers time-based questions from the capabilities. Each isXxxValidAt query first
 * calls getCapabilityAt, which picks one capability for the instant through three fallback passes,
 * and then reads a property of that single capability. The list and map passed in are stored as
 * given.
 */
package com.dalnono.elnero.licensing;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CommercialLicense {

    private static final Logger LOGGER = Logger.getLogger(CommercialLicense.class.getName());

    private final String hash;
    private final String nonce;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String licenseKey;
    private final List<String> machineIds;
    private final Map<String, String> apiKeys;
    private final List<Capability> capabilities;

    /**
     * The firstNames and machineIDs parameters are stored in firstName and machineIds.
     */
    public CommercialLicense(String hash, String nonce, String firstNames, String lastName, String email, String licenseKey, List<String> machineIDs, Map<String, String> apiKeys, List<Capability> capabilities) {
        this.hash = hash;
        this.nonce = nonce;
        this.firstName = firstNames;
        this.lastName = lastName;
        this.email = email;
        this.licenseKey = licenseKey;
        this.machineIds = machineIDs;
        this.apiKeys = apiKeys;
        this.capabilities = capabilities;

        // log only the number of keys, never the keys themselves
        LOGGER.log(Level.FINE, "Commercial API key count: {0}", apiKeys == null ? 0 : apiKeys.size());
    }

    public String getHash() {
        return hash;
    }

    public String getNonce() {
        return nonce;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Skips null parts and trims the rest, so a null last name gives just the trimmed first name,
     * and both null give an empty string.
     */
    public String getFullName() {
        return Stream.of(firstName, lastName)
                .filter(Objects::nonNull)
                .map(String::trim)
                .collect(Collectors.joining(" "));
    }

    public String getEmail() {
        return email;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public List<String> getMachineIds() {
        return this.machineIds;
    }

    public Map<String, String> getApiKeys() {
        return apiKeys;
    }

    public List<Capability> getCapabilities() {
        return capabilities;
    }

    /**
     * With no capability valid at that time, the fallback pick is itself invalid, so this returns
     * false.
     */
    public boolean isValidAt(long time) {
        final CapabilityValidity cap = getCapabilityAt(time);
        return cap.isValid();
    }

    /**
     * Reports the type of the chosen capability, not its validity, so an expired subscription
     * picked by the last fallback still gives true.
     */
    public boolean isSubscriptionValidAt(long time) {
        final CapabilityValidity cap = getCapabilityAt(time);
        return cap.getCapability().isSubscriptionType();
    }

    public boolean isTrialValidAt(long time) {
        final CapabilityValidity cap = getCapabilityAt(time);
        return cap.getCapability().isPerpetualType();
    }

    public boolean isEnterpriseValidAt(long time) {
        final CapabilityValidity cap = getCapabilityAt(time);
        return cap.getCapability().isEnterpriseType();
    }

    /**
     * Each pass sorts with Capability.compareTo, highest type code first. For example, with a
     * subscription in grace (300) and a valid trial (200), the first pass keeps only the trial and
     * picks it; the grace subscription is chosen only if nothing valid is outside its grace
     * period. An empty capability list makes the final get throw NoSuchElementException.
     */
    public CapabilityValidity getCapabilityAt(long time) {
        // prefer the first valid non-grace capability
        Optional<Capability> capability = getValidValidities(time)
                .filter(x -> !x.isInGracePeriod())
                .map(CapabilityValidity::getCapability)
                .sorted()
                .findFirst();

        // else prefer the first valid capability (possibly in grace period)
        if (!capability.isPresent()) {
            capability = getValidCapabilities(time)
                    .sorted()
                    .findFirst();
        }

        // else just get any capability 
        if (!capability.isPresent()) {
            // Runs only when nothing is valid at that time, so the highest type code wins
            // regardless of its dates.
            capability = this.capabilities
                    .stream()
                    .sorted()
                    .findFirst();
        }

        return capability.get().getValidity(time);
    }

    private Stream<Capability> getValidCapabilities(long time) {
        return getValidValidities(time).map(CapabilityValidity::getCapability);
    }

    /**
     * Builds a fresh CapabilityValidity for each capability at the given instant and keeps those
     * that pass isValid.
     */
    private Stream<CapabilityValidity> getValidValidities(long time) {
        return this.capabilities
                .stream()
                .map(x -> x.getValidity(time))
                .filter(CapabilityValidity::isValid);
    }

}
