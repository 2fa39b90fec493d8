package com.dalnono.elnero.graph.undo;

/**
 * An undoable step: execute does (or redoes) it, undo reverts it.
 */
public abstract class Command {

    /**
     * Also called to redo, so it must work again after undo.
     */
    public abstract void execute();

    public abstract void undo();

    public abstract String getDescription();

    /**
     * Whether the step counts as one undo level of its own; insignificant steps are undone and
     * redone together with the next significant one.
     */
    public boolean isSignificant() {
        return true;
    }
}
