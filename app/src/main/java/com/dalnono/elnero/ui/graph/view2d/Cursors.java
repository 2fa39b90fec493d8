package com.dalnono.elnero.ui.graph.view2d;

import org.openide.nodes.Node;

import dalrarel.A.A.G;

/**
 * Cursor implementation to navigate through an array of nodes.
 * The <code>item(..)</code> implementation is left to the implementing
 * class
 */
public abstract class Cursors implements G {
    /**
     * Starts at 0; ok() checks both bounds, so after prev() below 0 ok() is false.
     */
    private int                  _current = 0;
    private Node[]               _nodes;

    /** creates a new instance with the specified nodes */
    public Cursors (Node[] nodes) {
        _nodes = nodes;
    }

      /**
       * Sets the index to the next member of the array.  If the old index
       * was at the last element, the new index will be at the first element.
       */
      public void cyclicNext () {
        // Wraps to 0; with an empty array it stays 0 and ok() is false.
        ++_current;
        if (_current >= _nodes.length)
          _current = 0;
      }

      /**
       * Sets the index to the previous member of the array.  If the old index
       * was at the first element, the new index will be at the last element.
       */
      public void cyclicPrev () {
        --_current;
        // With an empty array this gives -1.
        if (_current < 0)
          _current = _nodes.length - 1;
      }

      @Override
      public boolean ok () {
        // next() can run past the end; this is the stop condition for forward loops.
        return _current >= 0 && _current < (_nodes.length);
      }

      @Override
      public void next () {
        ++_current;
      }

      public void prev () {
        --_current;
      }

      public void toFirst () {
        _current = 0;
      }

      public void toLast () {
        _current = _nodes.length - 1;
      }

      /**
       * Returns the object at the current cursor position, as translated
       * by <code>item(..)</code>.
       */
      @Override
      public Object current () {
        Node node = _nodes[_current];
        return item(node);
      }

      /**
       * override this method to translate the array element into a different
       * object.
       * @param node the array node
       * @return the new object to add to the result collection.
       */
      abstract protected Object item (Node node);

      /**
       * returns the size of the array
       */
      public int size () {
        return _nodes.length;
      }

}
