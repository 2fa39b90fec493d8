/*
 * Lays out a collection of form inputs as labelled rows inside a Swing panel. build walks the
 * inputs in order, skipping hidden ones unless they are enabled. For each input it finds or
 * creates the container for its group name, then adds a label, the editing component and, when
 * descriptions are shown, a description footer. Groups are made through the GroupFactory delegate
 * and added to the panel in order of first use, and a FormLayout pairs each label with its
 * component. The colour and flag settings are read during build and passed to each input's
 * adapter.
 */
package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.typing.Group;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.HighlightStyle;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Default implementation of the InputPanelBuilder
 */
class DefaultInputPanelBuilder implements InputPanelBuilder
{
    private boolean _showHiddenFields;
    private GroupDefinitions _groupDefs;
    private GroupFactory _factoryDelegate;
    /**
     * Named groups of the current build; cleared when each build starts, so a second build creates
     * fresh containers.
     */
    private Map<String, Container> _groups;
    
    /**
     * Creates a new instance of DefaultInputPanelBuilder
     */
    public DefaultInputPanelBuilder(GroupDefinitions groupDefs)
    {
        this(groupDefs, new PanelGroupFactory());
    }
    
    private boolean _scrollable;
    /**
     * Layout and border for the panel that receives the groups; in scrollable mode they go on the
     * inner content panel instead of the given one.
     */
    private LayoutManager _layout = new VerticalFlowLayout(10);
    private Border _border = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    /**
     * A scrollable builder puts the inputs in a scroll pane that fills the given panel.
     */
    public DefaultInputPanelBuilder(GroupDefinitions groupDefs, boolean scrollable)
    {
        this(groupDefs);
        _scrollable = scrollable;
    }

    public void setLayout(LayoutManager layout)
    {
        _layout = layout;
    }

    public void setBorder(Border border)
    {
        _border = border;
    }

    /**
     * Creates a new instance of DefaultInputPanelBuilder
     */
    public DefaultInputPanelBuilder(GroupDefinitions groupDefs, GroupFactory dialogFactoryDelegate)
    {
        _showHiddenFields = false;
        _groupDefs = groupDefs;
        _factoryDelegate = dialogFactoryDelegate;
        _groups = new HashMap<>();
        // Defaults: hidden fields and descriptions off, required fields tinted yellow, errors red;
        // the error colour flag stays false until setUseErrorColor is called.
        _requiredFieldColor = Color.yellow;
        _showDescriptions = false;
        _useRequiredFieldColor = true;
        _errorColor = Color.red;
        _previousDefault = null;
    }

    @Override
    public JPanel build(JPanel panel, Collection<Input> inputs)
    {
        // The caller's panel is returned even when scrollable, because the inputs then go into a
        // content panel inside a borderless, transparent scroll pane that fills its centre.
        JPanel result = panel;
        if (_scrollable)
        {
            JPanel content = new JPanel();
            content.setOpaque(false);
            JScrollPane scrollPane = new JScrollPane(content);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);
            panel.setLayout(new BorderLayout());
            panel.add(scrollPane, BorderLayout.CENTER);
            panel = content;
        }
        panel.setLayout(_layout);
        panel.setBorder(_border);

        // One FormLayout is shared by every group of this build; its third argument 4 is
        // SwingConstants.RIGHT, so labels are right-aligned against the component column, and it
        // records every description footer added below.
        FormLayout fl = new FormLayout(10, 10, 4);
        // Reset per build so no named or default group from an earlier build is reused.
        _groups.clear();
        _previousDefault = null;
        for(Input input : inputs)
        {
            if(input.isHidden() && !_showHiddenFields)
                continue;

            Container group = createGroup(panel, fl, input.getGroupName());
            group.setLayout(fl);
            // The label must be added before the component, because FormLayout pairs consecutive
            // non-footer children into one row with the first on the left.
            group.add(createLabel(input));

            Component comp = input.getEditingComponent();
            
            // Set the tooltips of the editing components
            if(comp instanceof JComponent)
            {
                JComponent jcomp = (JComponent)comp;
                jcomp.setToolTipText(input.getDescription());
            }

            // Read-only inputs stay visible but disabled.
            comp.setEnabled(!input.isReadOnly());
            if(input.isRequired() && _useRequiredFieldColor)
            {
                // The required colour is applied through the adapter, and only when required-field
                // colouring is on.
                input.getAdapter().setBackgroundColor(comp, _requiredFieldColor);
            }

            // Associate the error color provider for control to notify errors
            input.getAdapter().setErrorColor(this.getErrorColor());
            input.getAdapter().setUseErrorColor(this.getUseErrorColor());

            group.add(comp);
            
            if(_showDescriptions && input.getDescription() != null && !input.getDescription().isEmpty())
            {
                // The FOOTER constraint makes FormLayout place the description on its own line
                // under the row instead of pairing it as a column.
                group.add(createDescriptionControl(input.getDescription()), FormLayout.FOOTER);
            }
        }
        
        return result;
    }
    
    private static Component createDescriptionControl(String description)
    {
        JLabel label = new JLabel(description);
        // Descriptions are drawn in grey, plain 9-point text in the label's font family.
        label.setForeground(new Color(0x99, 0x99, 0x99));
        label.setFont(new Font(label.getFont().getName(), Font.PLAIN, 9));
        label.setOpaque(false);
        return label;
    }
    
    /**
     * Build a panel that contains all the input controls
     */
    @Override
    public JPanel build(Collection<Input> inputs)
    {
        JPanel panel = new JPanel();
        return build(panel, inputs);
    }
    
    /**
     * Unnamed inputs share the current default group until a new named group is created, which
     * starts a new default group for later unnamed inputs. Example: A and B unnamed, C in "X", D
     * unnamed gives [A,B], [C], [D] in that order; revisiting an existing name such as "X" does
     * not reset the default group.
     */
    private Container createGroup(Container parent, LayoutManager layout, String groupName) 
    {
        Container group = null;
        if (StringUtilities.isNullOrEmpty(groupName)) 
        {
            if (_previousDefault == null) 
            {
                _previousDefault = createNewGroup(parent, layout, "");
            }
            group = _previousDefault;
        }
        else 
        {
            group = _groups.get(groupName);
            if (group == null) 
            {
                group = createNewGroup(parent, layout, groupName);
                _groups.put(groupName, group);
                _previousDefault = null;
            }
        }

        return group;
    }
        
    /**
     * Creates the container through the delegate and appends it to the parent at once, so groups
     * appear in order of first use. The title comes from the top-level group definition when one
     * exists, or from the bare name otherwise; a null GroupDefinitions is allowed here.
     */
    public Container createNewGroup(Container parent, LayoutManager layout, String groupName) 
    {
        Container group;
        if(StringUtilities.isNullOrEmpty(groupName)) 
        {
            group = _factoryDelegate.createGroup("", "", "");
        }
        else 
        {
            Group groupDef = null;
            if(_groupDefs != null) 
            {
                groupDef = _groupDefs.getTopLevelGroups().get(groupName);
            }
            if(groupDef == null) 
            {
                group = _factoryDelegate.createGroup(groupName, groupName, "");
            }
            else 
            {
                group = _factoryDelegate.createGroup(
                    groupDef.getName(), 
                    groupDef.getDisplayName(), 
                    groupDef.getDescription()
                );
            }
        }
        
        parent.add(group);
        group.setLayout(layout);
        return group;
    }
    
    /**
     * Builds the label as HTML: a red asterisk for required inputs, bold for High highlight and
     * grey text for hidden ones, e.g. required, High and hidden gives <html><font
     * color="#FF0000">*</font> <b><font color="#808080">Name</font></b></html>.
     */
    private JLabel createLabel(Input input) 
    {
        JLabel label = new JLabel();
        label.setOpaque(false);

        String reqMark = "";
        String start = "";
        String end = "";
        
        if(input.isRequired())
            reqMark = "<font color=\"#FF0000\">*</font> ";
        
        if(input.getHighlight() == HighlightStyle.High)
        {
            start = "<b>";
            end = "</b>";
        }
        if(input.isHidden())
        {
            start += "<font color=\"#808080\">";
            // Prepending the closing tag keeps the grey font tag nested inside the bold tag.
            end = "</font>" + end;
        }
        
        String text = "<html>" + reqMark + start + input.getDisplayName() + end + "</html>";
        label.setText(text);

        return label;
    }
    
    /* Returns true if hidden fields should be created on the input panel */
    @Override
    public boolean showHiddenFields() 
    {
        return _showHiddenFields;
    }
    
    /* True to create hidden fields on the input panel */
    public void setShowHiddenFields(boolean showHiddenFields)
    {
        _showHiddenFields = showHiddenFields;
    }
    
    /**
     * Color used for highlighting a required field
     * <seealso>getRequiredFieldColor</seealso>
     * <seealso>setRequiredFieldColor</seealso>
     */
    private Color _requiredFieldColor;

    /* The color used for highlighting a required field */
    @Override
    public Color getRequiredFieldColor() 
    {
        return _requiredFieldColor;
    }
    
    /* The color used for highlighting a required field */
    public void setRequiredFieldColor(Color requiredFieldColor)
    {
        _requiredFieldColor = requiredFieldColor;
    }
    
    /**
     * Flag for showing descriptions
     */
    private boolean _showDescriptions;
    
    /* Returns true if field descriptions should be shown */
    @Override
    public boolean showDescriptions() {
        return _showDescriptions;
    }
    
    /* True to include descriptions on the input panels */
    public void setShowDescriptions(boolean showDescriptions)
    {
        _showDescriptions = showDescriptions;
    }

    /**
     * Flag for using required field coloring
     */
    private boolean _useRequiredFieldColor;

    /* Gets a flag indicating whether the required field should be highlighted */
    @Override
    public boolean useRequiredFieldColor() {
        return _useRequiredFieldColor;
    }
    
    /* True if required field coloring should be used */
    public void setUseRequiredFieldColor(boolean useRequiredFieldColor)
    {
        _useRequiredFieldColor = useRequiredFieldColor;
    }

    /**
     * Error color for editing components
     */
    private Color _errorColor;

    /**
     * The error color for editing components
     * @return the _errorColor
     */
    @Override
    public Color getErrorColor() {
        return _errorColor;
    }

    /**
     * The error color for editing components
     * @param errorColor
     */
    @Override
    public void setErrorColor(Color errorColor) {
        this._errorColor = errorColor;
    }

    public void setUseErrorColor(boolean useErr)
    {
        this._useErrorColor = useErr;
    }
    
    @Override
    public boolean getUseErrorColor()
    {
        return _useErrorColor;
    }
    
    /**
     * Default group currently receiving unnamed inputs; null when the next unnamed input must
     * start a new one.
     */
    private Container _previousDefault;

    /**
     * Whether adapters should apply the error colour; handed to each input's adapter during build.
     */
    private boolean _useErrorColor;
}
