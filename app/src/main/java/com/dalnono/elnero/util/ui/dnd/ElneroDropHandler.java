/*
 * Contract for drop targets: allowDrop tests a transferable, and handleDrop consumes it.
 */
package com.dalnono.elnero.util.ui.dnd;

import java.awt.datatransfer.Transferable;

public interface ElneroDropHandler {
    boolean allowDrop(Transferable transferable);

    boolean handleDrop(Transferable transferable);
}
