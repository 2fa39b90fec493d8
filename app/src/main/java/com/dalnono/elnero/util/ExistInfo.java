package com.dalnono.elnero.util;

/**
 * Checks for the exist of something
 */
public interface ExistInfo<T>
{
    /**
     * Implemented for each kind of info to say whether it already exists.
     */
    boolean exist(T info);
}
