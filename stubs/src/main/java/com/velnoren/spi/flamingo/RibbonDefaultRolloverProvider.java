/*
 * Stand-in for com.velnoren.spi.flamingo.RibbonDefaultRolloverProvider of the NetBeans ribbon
 * integration module (not served by any registry): the rollover callback of an application menu
 * entry, which fills the menu's side panel when the entry is activated.
 */
package com.velnoren.spi.flamingo;

import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;

public abstract class RibbonDefaultRolloverProvider implements RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback {
}
