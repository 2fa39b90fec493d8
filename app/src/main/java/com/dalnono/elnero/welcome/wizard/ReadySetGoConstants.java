/*
 * Holds the wizard property key under which the chosen next-step action is stored.
 */
package com.dalnono.elnero.welcome.wizard;

public class ReadySetGoConstants {
    public static final String NEXT_STEP = "nextStep";
}
