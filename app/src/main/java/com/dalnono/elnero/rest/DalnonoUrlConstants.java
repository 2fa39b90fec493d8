/*
 * Holds the notifications address string, read from ElneroUrl.getCurrent() once when the interface
 * initializes.
 */
package com.dalnono.elnero.rest;

import com.dalnono.elnero.util.ElneroUrl;

public interface DalnonoUrlConstants {    
    public static final String NOTIFICATIONS = ElneroUrl.getCurrent().getNotifications();
}
