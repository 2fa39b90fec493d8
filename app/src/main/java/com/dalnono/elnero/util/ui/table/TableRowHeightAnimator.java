/*
 * Animates JTable row heights toward targets from a RowHeightProvider: the row given to
 * setExpandedRow gets its expanded height and every other row its collapsed height. A repeating
 * Swing timer calls actionPerformed every 20 ms to step each row part of the way, and stops once a
 * tick finds every row at its target.
 */
package com.dalnono.elnero.util.ui.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.Timer;

public class TableRowHeightAnimator implements ActionListener
{
    private JTable _table;
    private RowHeightProvider _heightProvider;
    private Timer _timer;
    private int _expandedRow;
    
    public TableRowHeightAnimator(JTable table, RowHeightProvider heightProvider) {
        // -1 matches no row, so until a row is chosen all rows head toward their collapsed height.
        _expandedRow = -1;
        _table = table;
        _heightProvider = heightProvider;
        _timer = new Timer(20, this);
        _timer.setRepeats(true);
        _timer.setInitialDelay(0);
    }
    
    public void setExpandedRow(int row){
        if(_expandedRow != row){
            _expandedRow = row;
            // A running timer is left alone, since the next tick already reads the new target.
            if(!_timer.isRunning()){
                _timer.start();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean repaint = false;
        int rowCount = _table.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            int current = _table.getRowHeight(i);
            int required = i == _expandedRow ? 
                    _heightProvider.getExpandedHeight(i) : 
                    _heightProvider.getCollapsedHeight(i);
            if (current != required) {
                // move a third of the remaining distance, at least one pixel
                int diff = required - current;
                // Integer division: from 16 toward 64 the height goes 32, then 42, and so on;
                // below a gap of 3 this gives 0, so the fallback keeps the row moving.
                diff = diff/3;
                if (diff == 0) {
                    diff = required > current ? 1 : -1;
                }
                _table.setRowHeight(i, current + diff);
                repaint = true;
            }
        }
        if(!repaint){
            _timer.stop();
        }
        else{
            _table.repaint();
        }
    }
}
