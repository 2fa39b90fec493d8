/*
 * Groups several commands so they execute and undo as one step under a single description.
 */
package com.dalnono.elnero.graph.undo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Super command to combine several commands into one
 */
public class BatchCommand extends Command {
    private List<Command> _commands;
    private String _description;

    public BatchCommand(String description) {
        _commands = new ArrayList<>();
        _description = description;
    }

    public void add(Command command) {
        _commands.add(command);
    }

    public List<Command> getCommands() {
        return Collections.unmodifiableList(_commands);
    }

    @Override
    public void execute() {
        // Runs the commands in the order they were added.
        for (Command command : _commands) {
            command.execute();
        }
    }

    @Override
    public void undo() {
        // Undoes in reverse order, so the most recently added command is reverted first and each
        // earlier one sees the state it originally ran against.
        for (int i = _commands.size() - 1; i >= 0; i--) {
            Command command = _commands.get(i);
            command.undo();
        }
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public String toString() {
        // Appends the child count and their descriptions to the inherited text, for example two
        // children "A" and "B" give "... [2]{A,B}".
        final StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" [").append(_commands.size()).append("]{");
        int i = 0;
        for (Command cmd : _commands) {
            sb.append(cmd.getDescription());
            i++;
            // Adds a comma after every description except the last.
            if(i != _commands.size())
                sb.append(",");
        }
        sb.append("}");
        return sb.toString();
    }

}
