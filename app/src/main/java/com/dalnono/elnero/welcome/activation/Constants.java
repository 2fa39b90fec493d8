/*
 * Property keys shared by the wizard's panels for the values they store in the WizardDescriptor.
 */
package com.dalnono.elnero.welcome.activation;

class Constants {
    static final String LICENSE_KEY = "abc";
    static final String VALID_FROM = "abc1";
    static final String VALID_TO = "abc2";
    static final String REGISTERED_TO = "abc3";
    static final String REGISTERED_EMAIL = "abc4";
    static final String COUNTRY = "abc5";
}
