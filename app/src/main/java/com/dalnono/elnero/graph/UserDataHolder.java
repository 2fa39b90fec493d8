/*
 * Contract for attaching one arbitrary object to an implementor and reading it back.
 */
package com.dalnono.elnero.graph;

public interface UserDataHolder {
    public void setUserData(Object userData);
    public Object getUserData();
}
