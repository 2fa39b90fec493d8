/*
 * Search bar for an Outline, with a text field in the center and search and clear buttons to the
 * east. Enter or the search button copies the text into the configured TextQuickFilter and
 * installs that filter on the outline. The clear button or typing Escape removes the quick filter.
 * The outline and filter are supplied through setters after construction, and searching does
 * nothing until both are set.
 */
package com.dalnono.elnero.util.ui.outline;

import java.awt.event.KeyEvent;

import org.netbeans.swing.outline.Outline;

public class OutlineSearchPanel extends javax.swing.JPanel
{
    private Outline _outline;
    private TextQuickFilter _filter;
    
    /** Creates new form OutlineSearchPanel */
    public OutlineSearchPanel()
    {
        // Builds and wires all child components while the outline and filter are still null.
        initComponents();
    }
    
    private void doSearch()
    {
        String text = _searchText.getText();

        // If either reference is missing, the typed text is ignored.
        if ((_outline != null) && (_filter != null))
        {
            // The text goes into the filter before the filter is handed to the outline, so the
            // outline receives it already holding the current search.
            _filter.setText(text);
            // The filter is installed on column index 0.
            _outline.setQuickFilter(0, _filter);
        }
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        _button = new javax.swing.JButton();
        _buttonPanel = new javax.swing.JPanel();
        _searchButton = new javax.swing.JButton();
        _clearButton = new javax.swing.JButton();
        _searchText = new javax.swing.JTextField();

        _button.setText(org.openide.util.NbBundle.getMessage(OutlineSearchPanel.class, "OutlineSearchPanel.jButton1.text")); // NOI18N

        setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        setLayout(new java.awt.BorderLayout());

        // One row and zero columns lets the grid place any number of buttons side by side at equal
        // widths.
        _buttonPanel.setLayout(new java.awt.GridLayout(1, 0));

        _searchButton.setBackground(javax.swing.UIManager.getDefaults().getColor("TextPane.background"));
        _searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/util/ui/outline/Lens16.png"))); // NOI18N
        _searchButton.setText(org.openide.util.NbBundle.getMessage(OutlineSearchPanel.class, "OutlineSearchPanel._searchButton.text_1")); // NOI18N
        // These four settings strip the border, fill, focus ring and margin, so the button shows
        // only its icon and label.
        _searchButton.setBorderPainted(false);
        _searchButton.setContentAreaFilled(false);
        _searchButton.setFocusPainted(false);
        _searchButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        _searchButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                _searchButtonActionPerformed(evt);
            }
        });
        _buttonPanel.add(_searchButton);

        _clearButton.setBackground(javax.swing.UIManager.getDefaults().getColor("TextPane.background"));
        _clearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/util/ui/outline/clear16.png"))); // NOI18N
        _clearButton.setText(org.openide.util.NbBundle.getMessage(OutlineSearchPanel.class, "OutlineSearchPanel._clearButton.text_1")); // NOI18N
        _clearButton.setBorderPainted(false);
        _clearButton.setContentAreaFilled(false);
        _clearButton.setFocusPainted(false);
        _clearButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        _clearButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                _clearButtonActionPerformed(evt);
            }
        });
        _buttonPanel.add(_clearButton);

        add(_buttonPanel, java.awt.BorderLayout.EAST);

        _searchText.setText(org.openide.util.NbBundle.getMessage(OutlineSearchPanel.class, "OutlineSearchPanel._searchText.text_1")); // NOI18N
        // The empty border adds only a 2-pixel gap to the left of the text.
        _searchText.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 0));
        _searchText.setPreferredSize(new java.awt.Dimension(200, 20));
        // A JTextField fires its action event on Enter, so Enter runs the same search as the
        // button.
        _searchText.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                _searchTextActionPerformed(evt);
            }
        });
        _searchText.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyTyped(java.awt.event.KeyEvent evt)
            {
                searchKeyTyped(evt);
            }
        });
        add(_searchText, java.awt.BorderLayout.CENTER);
    }

    private void _searchButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        doSearch();
    }

    private void _clearButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Only the field and the outline's quick filter are cleared; the filter object keeps its
        // old text until the next search overwrites it.
        _searchText.setText("");
        if (_outline != null)
        {
            _outline.unsetQuickFilter();
        }
}

    private void _searchTextActionPerformed(java.awt.event.ActionEvent evt)
    {
        doSearch();
    }

    /**
     * Escape removes the quick filter but, unlike the clear button, leaves the text in the field.
     * The char test works because VK_ESCAPE is 27, the code of the Escape character.
     */
    private void searchKeyTyped(java.awt.event.KeyEvent evt)
    {
        // key-typed events carry no key code, only the typed character
        if (evt.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
            if (_outline != null)
            {
                _outline.unsetQuickFilter();
            }
        }
}
    
    public Outline getOutline()
    {
        return _outline;
    }

    /**
     * Only stores the reference; a newly set outline gets no filter until the next search.
     */
    public void setOutline(Outline outline)
    {
        this._outline = outline;
    }

    public TextQuickFilter getFilter()
    {
        return _filter;
    }

    public void setFilter(TextQuickFilter filter)
    {
        this._filter = filter;
    }
    
    private javax.swing.JButton _button;
    private javax.swing.JPanel _buttonPanel;
    private javax.swing.JButton _clearButton;
    private javax.swing.JButton _searchButton;
    private javax.swing.JTextField _searchText;
    
}
