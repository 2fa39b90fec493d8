package com.dalnono.elnero.transform.descriptor;

/**
 * Base class of the possible stealth level values.
 *
 */
public abstract class StealthLevel {
    
}
