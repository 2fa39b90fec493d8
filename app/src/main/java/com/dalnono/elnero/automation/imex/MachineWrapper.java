/*
 * Pairs a machine descriptor with the name of the file it came from; both are set once in the
 * constructor and only read afterwards.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.MachineDescriptor;

/**
 * Wrapper to hold original machine file name and machine's definition.
 */
public class MachineWrapper {
    private MachineDescriptor _machine;
    private String _fileName;
    
    public MachineWrapper(String fileName, MachineDescriptor machine){
        _machine = machine;
        _fileName = fileName;
    }
    
    public String getFileName(){
        return _fileName;
    }
    
    public MachineDescriptor getMachine(){
        return _machine;
    }
}
