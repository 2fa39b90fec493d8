/*
 * Arranges a container's children as a two-column form. Consecutive children are paired into rows:
 * the first goes in a label column, whose width is the widest label cell or a fixed value, and the
 * second is stretched across the rest. Children added with the FOOTER constraint are kept in a
 * list and laid out on their own line under the row before them, either indented or aligned with
 * the second column. preferredLayoutSize and layoutContainer both walk the children in container
 * order, so the order in which they are added decides the pairing.
 */
package com.dalnono.elnero.typing.editing.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingConstants;

class FormLayout implements LayoutManager, SwingConstants
{
    /**
     * Constraint name passed to Container.add to mark a child as a footer; any other name, or
     * none, leaves it a normal cell.
     */
    public static String FOOTER = "footer";
    
    private int _hGap;
    private int _vGap;
    
    /**
     * Space above a footer in place of the normal vertical gap, followed by the footer indent used
     * with left alignment.
     */
    private int _footerGap = 3;
    private int _footerInset = 10;
    
    private int _alignment = LEFT;
    /**
     * A value of zero or less means the label column width is computed from the children.
     */
    private int _col1Width = -1;
    
    private List<Component> _footers;
    
    /** Creates a new instance of FormLayout */
    public FormLayout()
    {
        this(10, 10);
    }
    
    public FormLayout(int hgap, int vgap)
    {
        _hGap = hgap;
        _vGap = vgap;
    }
    
    public FormLayout(int alignment)
    {
        this(10, 10, alignment);
    }
    
    public FormLayout(int hgap, int vgap, int alignment)
    {
        _hGap = hgap;
        _vGap = vgap;
        _alignment = alignment;
    }
    
    public int getHGap()
    {
        return _hGap;
    }
    
    public void setHGap(int hGap)
    {
        _hGap = hGap;
    }

    public int getVGap()
    {
        return _vGap;
    }
    
    public void setVGap(int vGap)
    {
        _vGap = vGap;
    }

    public int getColumn1Width()
    {
        return _col1Width;
    }
    
    public void setColumn1Width(int width)
    {
        _col1Width = width;
    }
    
    @Override
    public void addLayoutComponent(String name, Component component)
    {
        // Only footers are tracked; normal cells are read straight from the parent at layout time.
        if(FOOTER.equals(name))
        {
            if(_footers == null)
            {
                _footers = new LinkedList<>();
            }
            _footers.add(component);
        }
    }

    @Override
    public void removeLayoutComponent(Component component)
    {
        if(_footers != null)
        {
            _footers.remove(component);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        Insets ins = parent.getInsets();
        int col1Width = 0;
        int col2Width = 0;
        int height = 0;
        
        int col = 0;
        Dimension d;
        
        // Footers add their own height; each row adds the taller of its pair.
        for(int i = 0; i < parent.getComponentCount(); i++)
        {
            Component c = parent.getComponent(i);
            d = c.getPreferredSize();
            if(isFooter(c))
            {
                height += d.height;
            }
            else
            {
                col = col % 2;
                if(col == 0)
                {
                    col1Width = Math.max(d.width, col1Width);
                    int maxHeight = d.height;
                    Component c2 = getComponent(parent, i + 1);
                    if(c2 != null && !isFooter(c2))
                    {
                        d = c2.getPreferredSize();
                        col2Width = Math.max(d.width, col2Width);
                        maxHeight = Math.max(d.height, maxHeight);
                    }
                    height += maxHeight;
                }
                col++;
            }
        }
        
        // Row count rounds up for an odd cell, e.g. five children with one footer give (5-1+1)/2 =
        // 2 rows and one vertical gap. Worked example: an 80x20 label, 150x24 field and 200x12
        // footer with gaps of 10 and no insets give width 80+150+10 = 240 and height 24+12+0+3 =
        // 39.
        int rows = (parent.getComponentCount() - getFooterCount() + 1) / 2; 
        int fittersHeight = getFooterCount() * _footerGap;
        // The label column width is recomputed here so that a fixed column width takes effect in
        // the preferred size.
        col1Width = getCol1Width(parent);
        return new Dimension(ins.left + ins.right + col1Width + col2Width + _hGap, ins.top + ins.bottom + height + (rows - 1) * _vGap + fittersHeight);
    }
    
    private int getCol1Width(Container parent)
    {
        // Counts only non-footer children, so every other one, starting with the first, is a label
        // cell.
        if(_col1Width <= 0)
        {
            int col = 0;
            Dimension d;
            int col1Width = 0;
            for(int i = 0; i < parent.getComponentCount(); i++)
            {
                Component c = parent.getComponent(i);
                d = c.getPreferredSize();
                if(isFooter(c))
                    continue;
                col = col % 2;
                if(col == 0)
                {
                    col1Width = Math.max(d.width, col1Width);
                }
                col++;
            }
            return col1Width;
        }
        else
        {
            return _col1Width;
        }
    }
    
    private boolean isFooter(Component c)
    {
        if(_footers == null)
            return false;
        return _footers.contains(c);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        // No smaller layout is offered; the minimum equals the preferred size.
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent)
    {
        Insets ins = parent.getInsets();
        int col1Width = getCol1Width(parent);
        int width = parent.getSize().width - (ins.left + ins.right);
        int height = parent.getSize().height - (ins.top + ins.bottom);
        
        int x = ins.left;
        int y = ins.top;
        Dimension d;
        int maxHeight = 0;
        for(int i = 0; i < parent.getComponentCount(); i++)
        {
            Component c = parent.getComponent(i);
            d = c.getPreferredSize();
            maxHeight = d.height;
            if(isFooter(c))
            {
                // With RIGHT alignment a footer lines up with the second column, e.g. column width
                // 80 and gap 10 put it at x+90; otherwise it is indented by the footer inset.
                // Either way it stretches to the right inner edge.
                int fowf = x + _footerInset;
                if(_alignment == RIGHT)
                {
                    fowf = x + col1Width + _hGap;
                }
                c.setBounds(fowf, y, x + width - fowf, d.height);
            }
            else
            {
                if(_alignment == RIGHT)
                {
                    // Right alignment pushes the label against the column edge, e.g. a 60-wide
                    // label in an 80-wide column starts at x+20.
                    c.setBounds(x + col1Width - d.width, y, d.width, d.height);
                }
                else
                {
                    c.setBounds(x, y, d.width, d.height);
                }
                Component c2 = getComponent(parent, i + 1);
                if(c2 != null && !isFooter(c2))
                {
                    // Skips the paired component so it is not laid out again as a label.
                    i++;
                    int w = x + col1Width + _hGap;
                    d = c2.getPreferredSize();
                    maxHeight = Math.max(d.height, maxHeight);
                    c2.setBounds(w, y, width - w, d.height);
                }
            }
            // y advances only when another child follows, using the smaller footer gap before a
            // footer.
            Component nc = getComponent(parent, i + 1);
            if(nc != null){
                if(isFooter(nc))
                {
                    y += maxHeight + _footerGap;
                }
                else
                {
                    y += maxHeight + _vGap;
                }
            }
         }
    }
    
    private Component getComponent(Container parent, int index)
    {
        if(index >= parent.getComponentCount())
            return null;

        return parent.getComponent(index);
    }

    private int getFooterCount()
    {
        if(_footers == null)
            return 0;

        return _footers.size();
    }
    
    public int getFooterInset()
    {
        return _footerInset;
    }

    public void setFooterInset(int inset)
    {
        _footerInset = inset;
    }
}
