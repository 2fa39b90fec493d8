/*
 * A plain enum of three persistence modes with no behaviour of its own.
 */
package com.dalnono.elnero.transform.descriptor;

public enum PersistenceMode {
    Normal,
    
    NoExport,
    
    None
}
