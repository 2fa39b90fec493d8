/*
 * Inherits all behaviour of EntityImageFactory.Registry unchanged, adding no members.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;

public class DefaultEntityImageFactory extends EntityImageFactory.Registry {
}
