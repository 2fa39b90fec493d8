/*
 * Single callback that takes no arguments and returns nothing.
 */
package com.dalnono.elnero.util;

public interface EntityLimitNotifier
{
    void notifyLimitExceeded();
}
