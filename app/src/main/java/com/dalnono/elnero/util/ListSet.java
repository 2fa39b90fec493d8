/*
 * Holds a set in insertion order in a linked list, so iteration follows the order elements were
 * first added.
 */
package com.dalnono.elnero.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class ListSet<T> extends AbstractSet<T> {
  private LinkedList<T> _list;

  public ListSet() {
    _list = new LinkedList<T>();
  }

  public ListSet(Collection<T> collection) {
    this();
    super.addAll(collection);
  }
  
  @Override
  public boolean add(T t) {
    // Duplicates, judged by equals, are skipped by scanning the whole list, which also covers the
    // copying constructor's addAll.
    if (_list.contains(t)) {
      return false;
    }
    _list.add(t);
    return true;
  }
    
  @Override
  public Iterator<T> iterator() {
    return _list.iterator();
  }

  @Override
  public int size() {
    return _list.size();
  }
}
