/*
 * Lazily creates one GlobalInputsPanel and keeps it in step with the current global inputs. On the
 * first request it fills the panel, then registers listeners on the provider and on the
 * repository; each event reloads the provider's inputs into the panel.
 */
package com.dalnono.elnero.tx.inputs.global.ui.view;

import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputProvider;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputs;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GlobalInputsController {
    private GlobalTransformInputProvider _provider;
    private GlobalInputsPanel _panel;
    
    /**
     * Synchronized so that concurrent first calls create one panel and register each listener
     * once. The panel is filled before the listeners are attached, so it has content when
     * returned.
     */
    public synchronized JPanel getComponent() {
        if(_panel == null) {
            _panel = new GlobalInputsPanel();
            updatePanel();
            getProvider().addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    updatePanel();
                }
            });
            GlobalTransformInputsRepository.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    updatePanel();
                }
            });
        }
        return _panel;
    }
    
    /**
     * Requires _panel to be set; it runs only after getComponent has created it, including when
     * called from either listener.
     */
    private void updatePanel() {
        GlobalTransformInputs inputs = getProvider().getGlobalInputs();
        _panel.setGlobalInputs(inputs);
    }
    
    /**
     * The default provider is looked up once and cached for all later calls.
     */
    private synchronized GlobalTransformInputProvider getProvider() {
        if(_provider == null) {
            _provider = GlobalTransformInputProvider.getDefault();
        }
        return _provider;
    }
}
