package com.dalnono.elnero.transform.runner.api;

/**
 * What started a transform run: the user directly, a transform set, or a machine.
 */
public final class TransformRunOrigin {

    public enum Type {
        DIRECT, SET, MACHINE
    }

    private final Type _type;
    private final String _name;

    /**
     * Private, so only the factories create origins and a direct run always has a null name.
     */
    private TransformRunOrigin(Type type, String name) {
        _type = type;
        _name = name;
    }

    public static TransformRunOrigin fromDirectRun() {
        return new TransformRunOrigin(Type.DIRECT, null);
    }

    public static TransformRunOrigin fromSetRun(String setName) {
        return new TransformRunOrigin(Type.SET, setName);
    }

    public static TransformRunOrigin fromMachineRun(String machineName) {
        return new TransformRunOrigin(Type.MACHINE, machineName);
    }

    public Type getType() {
        return _type;
    }

    /**
     * The set or machine name, null for a direct run.
     */
    public String getName() {
        return _name;
    }
}
