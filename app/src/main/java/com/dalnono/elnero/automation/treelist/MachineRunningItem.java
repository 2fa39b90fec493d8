/*
 * Child tree row that shows one in-progress machine run as its current runtime state plus an
 * optional message. The provider's runtime listener creates it, updates its state and message as
 * events arrive, and drops it when the run ends. Each setter fires an item change only when the
 * value actually differs, which limits redraws.
 */
package com.dalnono.elnero.automation.treelist;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.RuntimeState;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.runregistry.item.AbstractRunProviderItem;
import com.dalnono.elnero.runregistry.item.RunningItem;
import com.dalnono.elnero.util.StringUtilities;

import org.openide.util.Utilities;

public class MachineRunningItem extends AbstractRunProviderItem implements RunningItem {
    private final MachineDescriptor _machine;
    private final String _name;
    private RuntimeState _state;
    private String _message;

    public MachineRunningItem(MachineDescriptor machine) {
        _machine = machine;
        // Appending a fresh Guid makes each run's name unique, so back-to-back runs of the same
        // machine are told apart.
        _name = machine.getName() + "." + Guid.create();
    }

    public void setState(RuntimeState state) {
        if(_state != state){
            _state = state;
            fireItemChanged();
        }
    }

    public void setMessage(String message) {
        // compareObjects treats two nulls as equal, so clearing an already empty message fires
        // nothing.
        if(!Utilities.compareObjects(_message, message)){
            _message = message;
            fireItemChanged();
        }
    }
    
    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDisplayName() {
        return _machine.getDisplayName();
    }

    @Override
    public String getDescription() {
        // For example, state Running with message "step 3" gives "Running - step 3"; a null state
        // with message "x" gives " - x".
        String description = _state != null ? _state.name() : "";
        
        if(!StringUtilities.isNullOrEmpty(_message))
            description += " - " + _message;
        
        return description;
    }

    @Override
    public String getLafPrefix() {
        return "machines-item-running";
    }

    @Override
    public boolean isShowIn(String componentName) {
        return MachineRunProvider.isShowIn(componentName);
    }
}
