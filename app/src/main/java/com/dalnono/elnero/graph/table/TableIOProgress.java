/*
 * Decorates a table so that each added row, and each row read through rowIterator, updates the
 * display name of a progress handle. Reads are counted per iterator, so every new iterator starts
 * again from row one.
 */
package com.dalnono.elnero.graph.table;

import java.util.Iterator;
import java.util.List;

import org.netbeans.api.progress.ProgressHandle;

public class TableIOProgress extends TableIODecorator {
    
    private ProgressHandle progressHandle;
    
    class ProgressIterator implements Iterator<List<String>> {

        private int counter;
        private Iterator<List<String>> decorated;
        
        public ProgressIterator(Iterator<List<String>> iterator) {
            this.decorated = iterator;
            this.counter = 0;
        }

        @Override
        public boolean hasNext() {
            return this.decorated.hasNext();
        }

        @Override
        public List<String> next() {
            this.counter++;
            // The total is taken from getRowCount at each step, so reading a 5-row table shows
            // "Read Table Row#1 of 5" through "Read Table Row#5 of 5".
            TableIOProgress.this.progressHandle.setDisplayName("Read Table Row#" + counter + " of " + TableIOProgress.this.getRowCount());
            return this.decorated.next();
        }
        
    }

    public TableIOProgress(TableIO table, ProgressHandle progressHandle) {
        super(table);
        this.progressHandle = progressHandle;
    }

    @Override
    public void addRow(List<String> row) {
        super.addRow(row);
        // This runs after the delegate call, so the count already includes the new row: the first
        // row added to an empty table shows #1.
        this.progressHandle.setDisplayName("Added Table Row #" + getRowCount() );
    }

    @Override
    public Iterator<List<String>> rowIterator() {
        return new ProgressIterator(super.rowIterator());
    }
    
    
    
    
}
