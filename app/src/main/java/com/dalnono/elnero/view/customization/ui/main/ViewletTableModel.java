/*
 * Presents one viewlet per row with icon, name and boolean columns, and records which viewlet is
 * active. The Active cell is computed by comparing the row with _active rather than read from the
 * viewlet, so at most one row shows true. Toolbar and menu edits flip flags on the viewlet objects
 * themselves. The name, icon and read-only cells can't be edited.
 */
package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.table.RowTableModel;
import com.dalnono.elnero.view.customization.api.Viewlet;

import java.awt.Image;

public class ViewletTableModel extends RowTableModel<Viewlet>
{
    /**
     * Header order must match the COLUMN_ indexes below.
     */
    private static final String[] COLUMNS = {
        "",
        "Viewlet",
        "Active",
        "In Toolbar",
        "In Menu",
        "Read-only"
    };

    public static final int COLUMN_ICON = 0;
    public static final int COLUMN_NAME = 1;
    public static final int COLUMN_ACTIVE = 2;
    public static final int COLUMN_TOOLBAR = 3;
    public static final int COLUMN_MENU = 4;
    public static final int COLUMN_READONLY = 5;
    
    private Viewlet _active;

    public ViewletTableModel()
    {
        super(COLUMNS);
    }

    public Viewlet getActive()
    {
        return _active;
    }

    public void setActive(Viewlet active)
    {
        _active = active;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        Class ret;
        switch(columnIndex)
        {
            case COLUMN_ICON:
                ret = Image.class;
                break;
            case COLUMN_ACTIVE:
            case COLUMN_TOOLBAR:
            case COLUMN_MENU:
            case COLUMN_READONLY:
                // Reporting Boolean lets a Swing JTable show these cells as checkboxes.
                ret = Boolean.class;
            break;
            default:
                ret = String.class;
                break;
        }
        return ret; 
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Read-only is a Boolean column too, but is left out here, so it is display only.
        return (column == COLUMN_ACTIVE || column == COLUMN_TOOLBAR || column == COLUMN_MENU);
    }

    @Override
    public Object getValueFor(Viewlet viewlet, int column)
    {
        Object ret = null;
        switch(column)
        {
            case COLUMN_ACTIVE:
                // equals compares names, so a copy with the active name shows as active; a null
                // _active makes every row false.
                ret = viewlet.equals(_active);
                break;
            case COLUMN_TOOLBAR:
                ret = viewlet.isInToolbar();
                break;
            case COLUMN_NAME:
                ret = viewlet.getName();
                break;
            case COLUMN_MENU:
                ret = viewlet.isInMenu();
                break;
            case COLUMN_ICON:
                String iconResource = viewlet.getIcon();
                // A viewlet without an icon resource gets an empty cell; otherwise the image is
                // requested at the tiny icon size each time the cell is read.
                if(iconResource == null)
                {
                    ret = null;
                }
                else
                {
                    int iconSize = IconSize.TINY.getSize();
                    ImageFactory factory = ImageFactory.getDefault();
                    ret = factory.getImage(iconResource, iconSize, iconSize, null);
                }
                break;
            case COLUMN_READONLY:
                ret = viewlet.isReadOnly();
                break;
        }
        return ret;
    }

    @Override
    public void setValueFor(Viewlet viewlet, int column, Object value)
    {
        // The passed value is ignored and each edit toggles. With A active, editing B makes B
        // active and refreshes A's row; editing B again sets _active to null and refreshes B's
        // row.
        if(column == COLUMN_ACTIVE)
        {
            Viewlet previous = _active;
            if(!viewlet.equals(_active))
            {
                _active = viewlet;
            }
            else
            {
                _active = null;
            }
            if(previous != null)
            {
                int row = getRows().indexOf(previous);
                fireTableCellUpdated(row, column);
            }
        }
        else if(column == COLUMN_TOOLBAR)
        {
            // Flips the flag on the viewlet itself, which may be a copy held by the panel.
            viewlet.setInToolbar(!viewlet.isInToolbar());
        }
        else if(column == COLUMN_MENU)
        {
            viewlet.setInMenu(!viewlet.isInMenu());
        }
    }    
}
