/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalnono.elnero.ui.graph.view2d;

public class BookmarkManager {


}
