/*
 * Tree node for one transform server in the discovery wizard, with a checkbox that starts out
 * checked. Its lookup holds both the server detail and the node itself, so code holding only the
 * node or its lookup can fetch the detail. Its property sheet shows the protocol version,
 * authentication and URL.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.transform.discovery.TransformServerDetail;

import java.awt.Image;

import org.openide.explorer.view.CheckableNode;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class ApplicationNode extends AbstractNode implements CheckableNode
{
    /**
     * This is a Boolean object rather than a primitive to match the isSelected and setSelected
     * signatures. It starts as TRUE, so every server is selected by default.
     */
    private Boolean _selected = Boolean.TRUE;
    
    public ApplicationNode(TransformServerDetail application)
    {
        this(application, Children.LEAF);
    }

    /**
     * Lets subclasses supply children in place of the leaf default.
     */
    protected ApplicationNode(TransformServerDetail application, Children children)
    {
        this(application, children, new InstanceContent());
    }

    /**
     * The public constructors create the InstanceContent and pass it in. This way the same content
     * backs the lookup given to super and can be filled after super returns.
     */
    private ApplicationNode(TransformServerDetail application, Children children, InstanceContent content)
    {
        super(children, new AbstractLookup(content));
        content.add(application);
        content.add(this);

        setDisplayName(application.getName());
    }

    @Override
    public Image getIcon(int i)
    {
        // The same image is returned whatever icon type is requested.
        return ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TAS.png");
    }

    @Override
    public Image getOpenedIcon(int i)
    {
        return getIcon(i);
    }

    public boolean isCheckable()
    {
        return true;
    }


    public boolean isCheckEnabled()
    {
        return true;
    }

    public Boolean isSelected()
    {
        return _selected;
    }
    
    public void setSelected(Boolean b)
    {
        _selected = b;
    }

    @Override
    protected Sheet createSheet()
    {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        set.put(new Properties.ProtocolVersion(this));
        set.put(new Properties.Authentication(this));
        set.put(new Properties.Url(this));
        sheet.put(set);
        return sheet;
    }
}
