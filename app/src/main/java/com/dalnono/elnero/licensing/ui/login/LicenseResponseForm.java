/*
 * Typed view of the server's licence reply: seven display descriptors define the fields the form
 * holds, and each getter reads one of them back with a cast to that descriptor's declared type.
 */
package com.dalnono.elnero.licensing.ui.login;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.editing.inputform.InputForm;

import java.util.Date;

public class LicenseResponseForm extends InputForm {
    /**
     * Each descriptor pairs a value type with a key and a label; VALID_TO is the only Date field,
     * which is why getValidTo casts to Date while the others cast to String.
     */
    private static final DisplayDescriptor FIRST_NAME = new DisplayDescriptor(String.class, "first-name", "First name");
    private static final DisplayDescriptor SURNAME = new DisplayDescriptor(String.class, "surname", "Surname");
    private static final DisplayDescriptor EMAIL = new DisplayDescriptor(String.class, "email", "Email address");
    private static final DisplayDescriptor NAMESPACE = new DisplayDescriptor(String.class, "namespace", "Namespace");
    private static final DisplayDescriptor API_KEY = new DisplayDescriptor(String.class, "api-key", "API key");
    private static final DisplayDescriptor VALID_TO = new DisplayDescriptor(Date.class, "valid-to", "Valid until");
    private static final DisplayDescriptor ALIAS = new DisplayDescriptor(String.class, "alias", "Alias");

    public LicenseResponseForm() {
        super(createConfiguration());
    }

    /**
     * Builds a fresh configuration for each form. The list order (API key before valid-to,
     * namespace before alias) differs from the declaration order above and is the order the
     * descriptors enter the configuration.
     */
    private static PropertyConfiguration createConfiguration() {
        DisplayDescriptorList displayDescriptors = new DisplayDescriptorList();
        displayDescriptors.add(FIRST_NAME);
        displayDescriptors.add(SURNAME);
        displayDescriptors.add(EMAIL);
        displayDescriptors.add(API_KEY);
        displayDescriptors.add(VALID_TO);
        displayDescriptors.add(NAMESPACE);
        displayDescriptors.add(ALIAS);

        return new PropertyConfiguration(displayDescriptors);
    }

    public String getFirstName() {
        return (String) getValue(FIRST_NAME);
    }

    public String getSurname() {
        return (String) getValue(SURNAME);
    }

    public String getEmail() {
        return (String) getValue(EMAIL);
    }

    public String getApiKey() {
        return (String) getValue(API_KEY);
    }

    public String getNamespace() {
        return (String) getValue(NAMESPACE);
    }

    /**
     * Returns whatever value the form holds for valid-to; LoginService.storeResult calls getTime()
     * on it.
     */
    public Date getValidTo() {
        return (Date) getValue(VALID_TO);
    }

    public String getAlias() {
        return (String) getValue(ALIAS);
    }
}
