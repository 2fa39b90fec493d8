/*
 * Defines an input form for a user's identity and license details. It lists eight typed, keyed
 * fields in a PropertyConfiguration that the InputForm base class receives at construction. Each
 * getter reads its field back through getValue and casts it to the declared type, so a
 * descriptor's class and its getter's cast must stay in step. ElneroIdSession.saveSession reads
 * every getter to fill the FreeApiKeys store.
 */
package com.dalnono.elnero.licensing.ui.login;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.editing.inputform.InputForm;

import java.util.Date;

public class UserDetailsForm extends InputForm {
    /**
     * Each descriptor gives a value type, a key and a display label. The constants are shared by
     * the configuration and the getters, so both refer to the same field.
     */
    private final static DisplayDescriptor FIRST_NAME = new DisplayDescriptor(String.class, "first-name", "First name");
    private final static DisplayDescriptor SURNAME = new DisplayDescriptor(String.class, "surname", "Surname");
    private final static DisplayDescriptor EMAIL = new DisplayDescriptor(String.class, "email", "Email address");
    private final static DisplayDescriptor NAMESPACE = new DisplayDescriptor(String.class, "namespace", "Namespace");
    private final static DisplayDescriptor API_KEY = new DisplayDescriptor(String.class, "api-key", "API key");
    private final static DisplayDescriptor VALID_TO = new DisplayDescriptor(Date.class, "valid-to", "Valid until");
    private final static DisplayDescriptor ALIAS = new DisplayDescriptor(String.class, "alias", "Alias");
    private final static DisplayDescriptor ORGANIZATION = new DisplayDescriptor(String.class, "organization", "Organization");

    public UserDetailsForm() {
        super(createPropertyConfiguration());
    }

    /**
     * Static because it is called inside the super(...) argument, where instance members cannot
     * yet be used.
     */
    private static PropertyConfiguration createPropertyConfiguration() {
        DisplayDescriptorList descriptors = new DisplayDescriptorList();
        descriptors.add(FIRST_NAME);
        descriptors.add(SURNAME);
        descriptors.add(EMAIL);
        descriptors.add(API_KEY);
        descriptors.add(VALID_TO);
        descriptors.add(NAMESPACE);
        descriptors.add(ALIAS);
        descriptors.add(ORGANIZATION);

        return new PropertyConfiguration(descriptors);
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
     * Returns a Date, matching VALID_TO's Date class. saveSession calls getTime on it, so this
     * field must be filled before saving.
     */
    public Date getValidTo() {
        return (Date) getValue(VALID_TO);
    }

    public String getAlias() {
        return (String) getValue(ALIAS);
    }

    public String getOrganization() {
        return (String) getValue(ORGANIZATION);
    }

}
