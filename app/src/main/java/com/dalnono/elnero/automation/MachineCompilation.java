package com.dalnono.elnero.automation;

/**
 * A compiled machine: its node graph and the header values of its script.
 */
public class MachineCompilation {
    /**
     * The node graph is fixed at construction, while the compiler sets the header values
     * afterwards.
     */
    private final Compilation _main;
    private String _name;
    private String _displayName;
    private String _author;
    private String _description;
    /**
     * -1 when the machine has no timer.
     */
    private int _timerInterval = -1;

    public MachineCompilation(Compilation main) {
        _main = main;
    }

    public Compilation getMain() {
        return _main;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String author) {
        _author = author;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public int getTimerInterval() {
        return _timerInterval;
    }

    /**
     * Pass -1 to mark the machine as having no timer; the compiler leaves it at -1 when the script
     * declares none.
     */
    public void setTimerInterval(int timerInterval) {
        _timerInterval = timerInterval;
    }
}
