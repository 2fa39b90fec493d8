/*
 * Gives access to stored Machine descriptors through the implementation registered in the global
 * Lookup. When none is registered, getDefault returns a fallback whose every abstract operation
 * throws UnsupportedOperationException, so the failure appears on first use rather than at lookup.
 * getAll(boolean) and exists are built on the abstract getAll and get.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.util.repository.AbstractRepository;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.openide.util.Lookup;

/**
 * Repository for Machines
 */
public abstract class MachineRepository extends AbstractRepository{
    public static MachineRepository getDefault(){
        MachineRepository rep = Lookup.getDefault().lookup(MachineRepository.class);
        if(rep == null){
            rep = new TrivialMachineRepository();
        }
        return rep;
    }

    public abstract Collection<? extends MachineDescriptor> getAll() throws IOException;

    /**
     * Keeps the descriptors whose enabled flag equals the argument, in getAll's order, in a fresh
     * list; getAll(false) gives the disabled ones.
     */
    public Collection<? extends MachineDescriptor> getAll(boolean enabled) throws IOException {
        LinkedList<MachineDescriptor> list = new LinkedList<MachineDescriptor>();
        for(MachineDescriptor md : getAll()){
            if(md.isEnabled() == enabled){
                list.add(md);
            }
        }
        return list;
    }

    public abstract void add(MachineDescriptor mlt) throws IOException;

    public abstract void update(MachineDescriptor mlt) throws IOException;

    public abstract void remove(MachineDescriptor mlt) throws IOException;

    public abstract MachineDescriptor get(String name) throws IOException;

    /**
     * Relies on get returning null for an unknown name; if get throws, exists throws too.
     */
    public boolean exists(String name) throws IOException{
        return get(name) != null;
    }

    /**
     * Every method throws, so getAll(boolean) and exists also throw when called on it.
     */
    private static class TrivialMachineRepository extends MachineRepository{
        @Override
        public Collection<? extends MachineDescriptor> getAll() {
            throw new UnsupportedOperationException("No MachineRepository registered.");
        }

        @Override
        public void add(MachineDescriptor mlt) {
            throw new UnsupportedOperationException("No MachineRepository registered.");
        }

        @Override
        public void update(MachineDescriptor mlt) {
            throw new UnsupportedOperationException("No MachineRepository registered.");
        }

        @Override
        public void remove(MachineDescriptor mlt) {
            throw new UnsupportedOperationException("No MachineRepository registered.");
        }

        @Override
        public MachineDescriptor get(String name) {
            throw new UnsupportedOperationException("No MachineRepository registered.");
        }
    }
}
