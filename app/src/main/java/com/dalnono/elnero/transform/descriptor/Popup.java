/*
 * A three-valued setting in which NotSet is distinct from an explicit Yes or No.
 */
package com.dalnono.elnero.transform.descriptor;

public enum Popup {
    NotSet,
    
    Yes,
    
    No
}
