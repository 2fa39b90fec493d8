/*
 * Hosts a single output component in a panel for the NetBeans window system's IOContainer. add
 * records the component and places it in the panel, remove takes it out only if it is the recorded
 * one, and getSelected and isActivated both report on that record. Title, tooltip, icon, toolbar,
 * select and activation requests are accepted but change nothing.
 */
package com.dalnono.elnero.chat.box;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.openide.windows.IOContainer;

public class ChatOutputPanel extends JPanel
    implements IOContainer.Provider
{
    /**
     * The one component currently shown; null until add is called and again after remove drops it.
     */
    private JComponent _component;
    
    public ChatOutputPanel() {
        initComponents();
        
        // Replaces the GroupLayout set in initComponents, so add(jc) without a constraint places
        // the component in the BorderLayout centre, filling the panel.
        setLayout(new BorderLayout());
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    @Override
    public void open() {
    }

    @Override
    public void requestActive() {
    }

    @Override
    public void requestVisible() {
    }

    @Override
    public boolean isActivated() {
        // Activated simply means a component is held; open, requestActive and requestVisible never
        // change this.
        return _component != null;
    }

    @Override
    public void add(JComponent jc, IOContainer.CallBacks clbcks) {
        _component = jc;
        add(jc);
    }

    @Override
    public void remove(JComponent jc) {
        // Any component other than the recorded one is ignored, leaving both the panel and
        // _component unchanged.
        if(_component == jc){
            super.remove(jc);
            _component = null;
        }
    }

    @Override
    public void select(JComponent jc) {
    }

    @Override
    public JComponent getSelected() {
        return _component;
    }

    @Override
    public void setTitle(JComponent jc, String string) {
    }

    @Override
    public void setToolTipText(JComponent jc, String string) {
    }

    @Override
    public void setIcon(JComponent jc, Icon icon) {
    }

    @Override
    public void setToolbarActions(JComponent jc, Action[] actions) {
    }

    @Override
    public boolean isCloseable(JComponent c) {
        // No hosted component may be closed from this container.
        return false;
    }

}
