package com.dalnono.elnero.graph.undo;

/**
 * Consists of a command with an optional index. If the index is null, it will
 * always be executed as the last command.
 */
public class IndexedCommand {
    private Integer _index;
    private Command _command;

    /**
     * A null index means the command has no tracked position and goes on top like a plain store.
     */
    public IndexedCommand(Command command, Integer index) {
        _command = command;
        _index = index;
    }

    public IndexedCommand(Command command) {
        this(command, null);
    }

    public Integer getIndex() {
        return _index;
    }

    public Command getCommand() {
        return _command;
    }
}
