/*
 * Presents a date range as a read-only text field plus an arrow button. Clicking either one opens
 * a popup with two radio-headed sections, a fixed-range editor and a relative-preset picker, and
 * the popup is built once when the picker is constructed. Selecting a section's header enables its
 * components, greys out the other section and records the section index, which decides whether the
 * combined range is relative. Both inner controls report edits through one callback type that
 * rewrites the editor text and fires a DATE_CHANGED_COMMAND action event to listeners kept in a
 * separate listener map.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.bulenkov.darcula.ui.DarculaModFormattedTextFieldUI;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.util.ui.VFlowLayout;
import com.dalnono.elnero.util.ui.components.ArrowIcon;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.components.RadioButtonHeaderControl;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import org.jdesktop.swingx.event.EventListenerMap;

public class DateRangePicker extends JPanel
{
    public static final String DATE_CHANGED_COMMAND = "DateRangeChanged";

    private JPanel _popupPanel = null;
    private DateRangePickerFixedPopupContent _popupPanelFixedInnerControl = null;
    private DateRangePickerPresetsPopupContent _popupPanelPresetsInnerControl = null;
    /**
     * One callback per popup section, in insertion order; a callback's position here is the
     * section index kept in _selectedIndex, so the fixed section is 0 and the presets section is
     * 1.
     */
    private final List<HeaderControlActionCallbackImpl> _cpToggleCallbacks = new ArrayList<HeaderControlActionCallbackImpl>();
    
    /**
     * A single-element array passed to the popup manager on every show and returned by
     * getPopupPanelHeight, so every holder shares one mutable cell; it starts at -1.
     */
    private final int[] _popupContentHeight = new int[]{-1};

    private final JTextField _controlInterfaceEditor = new JTextField();
    
    private EventListenerMap _listenerMap;
    private int _selectedIndex;

    public DateRangePicker()
    {
        // Must be set before initComponent, because building the popup already writes the editor
        // text using this index.
        _selectedIndex = getRelativeIndex();
        initComponent();
    }
    
    public void setDateRange(final DateRange dateRange)
    {
        DateRange newDateRange = dateRange != null ? DateRange.createCopy(dateRange) : null;
        // A null range leaves the section choice alone; otherwise a relative range picks the
        // presets section (1) and any other range picks the fixed section (0). The headers only
        // reflect this the next time the popup is shown.
        if (dateRange != null) _selectedIndex = dateRange.isRelative() ? getRelativeIndex() : 0;
        
        // Both controls get the same copy, and either may call back into setEditorText, so editor
        // text and a change event can follow from this call.
        getPopupPanelFixedInnerControl().setDateRange(newDateRange);
        getPopupPanelPresetsInnerControl().setDateRange(newDateRange);
    }

    public DateRange getDateRange()
    {
        DateRange fixedDateRange = getPopupPanelFixedInnerControl().getDateRange();
        DateRange presetsDateRange = getPopupPanelPresetsInnerControl().getDateRange();
        
        boolean isRelative = _selectedIndex == getRelativeIndex();
        // Null unless both controls hold a range; the fixed bounds come from the fixed control and
        // the preset item from the presets control. For example, with _selectedIndex 0 both parts
        // are kept but the result is flagged not relative.
        DateRange newDateRange  = 
            (fixedDateRange != null && presetsDateRange != null) ? 
                new DateRange(
                        fixedDateRange.getFixedDateRange(), 
                        presetsDateRange.getRelativeItem(),
                        isRelative) : null;

        return newDateRange;
    }

    public void setFormats(final String format)
    {
        getPopupPanelFixedInnerControl().setFormats(format);
    }
    
    private void setEditorText(DateRange dateRange) {
        boolean isRelative = _selectedIndex == getRelativeIndex();
        // The range's own relative flag is replaced by the current section choice. A null range
        // changes nothing and fires no event.
        DateRange newDateRange = (dateRange != null) ? 
            new DateRange(
                    dateRange.getFixedDateRange(), 
                    dateRange.getRelativeItem(),
                    isRelative) : null;
        if (newDateRange != null) {
            getEditor().setText(newDateRange.toDisplayString());
            if (newDateRange.isValidRange())  {
                getEditor().setForeground(DateRangePickerFixedPopupContent.TEXT_FIELD_COLOR);
            } else {
                getEditor().setForeground(DateRangePickerFixedPopupContent.TEXT_FIELD_ERROR_COLOR);
            }
            fireActionPerformed(DateRangePicker.DATE_CHANGED_COMMAND);
        }
    }

    /**
     * Must match the insertion order in getPopupPanel, where the presets section is added second.
     */
    public int getRelativeIndex() {
        return 1;
    }

    private DateRangePickerFixedPopupContent getPopupPanelFixedInnerControl()
    {
        return _popupPanelFixedInnerControl;
    }

    private DateRangePickerPresetsPopupContent getPopupPanelPresetsInnerControl()
    {
        return _popupPanelPresetsInnerControl;
    }

    private void initComponent()
    {
        _listenerMap = new EventListenerMap();
        this.setLayout(new GridBagLayout());
        _controlInterfaceEditor.setEditable(false);
        _controlInterfaceEditor.setUI(new DarculaModFormattedTextFieldUI());
        MouseAdapterImpl mouseAdapterImpl = new MouseAdapterImpl();
        _controlInterfaceEditor.addMouseListener(mouseAdapterImpl);
        // The editor takes all extra width (weightx 1.0) plus 10 pixels of internal padding; the
        // button to its right keeps its preferred size.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);
        this.add(_controlInterfaceEditor, gbc);

        JButton popupButton = createPopupButton();
        popupButton.addMouseListener(mouseAdapterImpl);
        gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        this.add(popupButton, gbc);

        // Builds the popup now rather than on first click, so the inner controls exist before any
        // setDateRange or getDateRange call.
        getPopupPanel();
    }

    public JTextField getEditor()
    {
        return _controlInterfaceEditor;
    }

    public int[] getPopupPanelHeight()
    {
        return _popupContentHeight;
    }

    public JPanel getPopupPanel()
    {
        if (_popupPanel == null)
        {
            _popupPanel = new JPanel(new VFlowLayout(0, 3));
            UIDefaults laf = UIManager.getLookAndFeelDefaults();
            _popupPanel.setBackground(laf.getColor("transform-manager-content-bg"));
            _popupPanel.setBorder(new LineBorder(laf.getColor("darculaMod.borderColor")));

            _popupPanelFixedInnerControl = new DateRangePickerFixedPopupContent();
            _popupPanelPresetsInnerControl = new DateRangePickerPresetsPopupContent();
            // Callbacks are attached only after both controls are built, so the presets control's
            // initial default range is not reported; the setEditorText call at the end of this
            // block seeds the editor instead.
            _popupPanelFixedInnerControl.setDateTimeRangePresetsChangeActionCallBack(new DateTimeRangePresetsChangeActionImpl());
            _popupPanelPresetsInnerControl.setDateTimeRangePresetsChangeActionCallBack(new DateTimeRangePresetsChangeActionImpl());

            JPanel fixedDateRangePanel = _popupPanelFixedInnerControl.getFixedDateRangePanel();

            // Fixed section first, presets second; this order defines the indexes used by
            // _selectedIndex and getRelativeIndex.
            insertSectionContentPanel(fixedDateRangePanel, fixedDateRangePanel.getToolTipText());

            JPanel presetsRelativeDateRangePanel = _popupPanelPresetsInnerControl.getPresetsRelativeDateRangePanel();

            insertSectionContentPanel(presetsRelativeDateRangePanel, presetsRelativeDateRangePanel.getToolTipText());
            
            _popupPanel.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Each time the popup is shown, the stored section index is re-applied to the
                    // headers. Meanwhile the inner controls are marked as updating, so their combo
                    // listeners ignore the resulting changes.
                    if ("popupContentShown".equals(evt.getPropertyName()))
                    {
                        _popupPanelFixedInnerControl.setIsUpdating(true);
                        _popupPanelPresetsInnerControl.setIsUpdating(true);
                        selectPanels();
                        _popupPanelFixedInnerControl.setIsUpdating(false);
                        _popupPanelPresetsInnerControl.setIsUpdating(false);
                    }
                }
            });

            setEditorText(getDateRange());
        }
        return _popupPanel;
    }

    private void insertSectionContentPanel(JPanel content, String headingText)
    {
        // Used for custom collapsible panel
        JPanel cp = new JPanel();
        cp.setEnabled(false);
        cp.setLayout(new BorderLayout());
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        Color cpBg = laf.getColor("transform-manager-lowlight-bg");
        
        // The callback holds every label, combo, picker, formatted field and button found anywhere
        // inside the section, so the header can enable or disable them together.
        HeaderControlActionCallbackImpl cpCallback = new HeaderControlActionCallbackImpl();
        cpCallback.setInnerComponents(getAllComponents(content));
        RadioButtonHeaderControl header = new RadioButtonHeaderControl(
                new MatteBorder(0,0,1,0, 
                cpBg), cpCallback);
        header.setTitle(headingText);
        cp.add(content, BorderLayout.NORTH);

        cp.setBackground(cpBg);
        Border collapsiblePaneBorder = new EmptyBorder(0, 6, 6, 6);
        cp.setBorder(collapsiblePaneBorder);
        _popupPanel.add(header);
        _popupPanel.add(cp);
        // Registered after both rows are added, so its list position matches the section's order
        // in the popup.
        _cpToggleCallbacks.add(cpCallback);
    }

    /**
     * Walks the tree depth-first. Every container is searched, including one that was itself
     * collected, so matches nested inside a collected component are listed too.
     */
    private static List<Component> getAllComponents(final Container c) 
    {
        Component[] comps = c.getComponents();
        List compList = new ArrayList();
        for (Component comp : comps) 
        {
            if (comp instanceof JLabel 
                || comp instanceof JComboBox
                || comp instanceof DateTimePicker
                || comp instanceof JFormattedTextField
                || comp instanceof JButton) 
            {
                compList.add(comp);
            }
            if (comp instanceof Container) 
            {
                compList.addAll(getAllComponents((Container) comp));
            }        
        }
        return compList;
    } 

    private class HeaderControlActionCallbackImpl extends RadioButtonHeaderControl.ActionCallback
    {
        public void perform(RadioButtonHeaderControl.ActionCallback cb, boolean isSelected, boolean changeSelectedStateOfOther) 
        {
            // Only calls allowed to change the other sections do any work; the setSelected calls
            // below pass false.
            if (!changeSelectedStateOfOther) return;
            
            // The section whose callback fired takes isSelected, and every other section takes the
            // opposite. For example, selecting section 1 enables its components and disables those
            // of section 0. On formatted fields, MustGreyOut is set to the inverse of the enabled
            // state.
            for (HeaderControlActionCallbackImpl cpCallback : _cpToggleCallbacks) 
            {
                List innerComponents = cpCallback.getInnerComponents();
                if (cpCallback.equals(cb)) 
                {
                    cpCallback.setSelected(cpCallback,isSelected,false);
                    for (Component comp : (List<Component>) innerComponents) 
                    {
                        if (comp instanceof JFormattedTextField) 
                        {
                            ((JFormattedTextField)comp).putClientProperty("MustGreyOut", !isSelected);
                        }
                        comp.setEnabled(isSelected);                            
                    }                    
                } 
                else 
                {
                    cpCallback.setSelected(cpCallback,!isSelected,false);
                    for (Component comp : (List<Component>) innerComponents) 
                    {
                        if (comp instanceof JFormattedTextField) 
                        {
                            ((JFormattedTextField)comp).putClientProperty("MustGreyOut", isSelected);
                        }
                        comp.setEnabled(!isSelected);                            
                    }                    
                }
            }
            // Only a selection stores the index and refreshes the editor, which also fires a
            // change event.
            int index = _cpToggleCallbacks.indexOf(cb);
            if (index != -1 && isSelected) 
            {
                _selectedIndex = index;
                setEditorText(getDateRange());
            }
        }        
    }

    private JButton createPopupButton()
    {
        // The background is taken from a fresh LabelWithBackground; the button is not focusable,
        // so clicking it leaves focus where it was.
        Color bg = new LabelWithBackground().getBackground();
        JButton popupButton = new JButton();
        popupButton.setName("popupButton");
        popupButton.setMargin(new Insets(0, 0, 0, 0));
        popupButton.setFocusable(false);
        Color fg = UIManager.getLookAndFeelDefaults().getColor("JXDatePickerMod.arrowButtonForeground");
        ArrowIcon.setupPopupButton(popupButton, fg, bg);
        return popupButton;
    }

    private void selectPanels() 
    {
        int selectIndex = _selectedIndex;
        // Falls back to the first section when the stored index is past the end of the list; with
        // no sections, nothing happens.
        if (!_cpToggleCallbacks.isEmpty() && _cpToggleCallbacks.size() > selectIndex) {
            setContentPanelSelected(_cpToggleCallbacks.get(selectIndex));
        } else if (!_cpToggleCallbacks.isEmpty()) {
            setContentPanelSelected(_cpToggleCallbacks.get(0));            
        }
    }

    private void setContentPanelSelected(HeaderControlActionCallbackImpl specificCallBack)
    {
        // Runs the matching callback as a header click would, so components toggle, the index is
        // stored, and the editor text and change event follow.
        for (HeaderControlActionCallbackImpl cpCallback : _cpToggleCallbacks)
        {
            if (cpCallback.equals(specificCallBack)) 
            {
                cpCallback.perform(cpCallback, true, true);
            } 
        }
    }
    
    private class MouseAdapterImpl extends MouseAdapter
    {
        public MouseAdapterImpl() {}

        @Override
        public void mouseClicked(MouseEvent evt)
        {
            // The popup is anchored to the text field even when the button was clicked.
            WindowPopupManager.getInstance().show(_controlInterfaceEditor, DateRangePicker.this.getPopupPanel(), evt, _popupContentHeight);
        }
    }

    private class DateTimeRangePresetsChangeActionImpl extends DateRangePickerFixedPopupContent.DateTimeRangePresetsChangeAction 
    {
        @Override
        public void perform(DateRange daterange) 
        {
            // The editor shows the range reported by the inner control, not the merged
            // getDateRange result, with its relative flag taken from the selected section.
            setEditorText(daterange);
        }
    }

    public void addActionListener(ActionListener l)
    {
        _listenerMap.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        _listenerMap.remove(ActionListener.class, l);
    }

    @Override
    public <T extends EventListener> T[] getListeners(Class<T> listenerType) 
    {
        // Listeners from the separate map take precedence; the panel's own listeners are returned
        // only when the map holds none of this type. Array.newInstance builds an array of the
        // requested type, so the cast to T[] holds.
        List listeners = _listenerMap.getListeners(listenerType);
        EventListener[] result;
        if (!listeners.isEmpty()) 
        {
            result = (EventListener[]) Array.newInstance(listenerType, listeners.size());
            result = (EventListener[]) listeners.toArray(result);
        } 
        else 
        {
            result = super.getListeners(listenerType);
        }
        return (T[]) result;
    }

    protected void fireActionPerformed(String actionCommand)
    {
        // Guaranteed to return a non-null array
        ActionListener[] listeners = this.getListeners(ActionListener.class);
        ActionEvent e = null;
        // Notify everyone on the listener list
        for (ActionListener listener : listeners)
        {
            // Created only when at least one listener exists, and the same instance is passed to
            // all of them.
            if (e == null) 
            {
                e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
            }
            listener.actionPerformed(e);
        }
    }
}
