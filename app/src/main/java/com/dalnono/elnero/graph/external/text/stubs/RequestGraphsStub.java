/*
 * Request to list the available graphs; it carries only the inherited ordering number.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.dalnono.elnero.serializers.compact.stubs.OrderedStub;

import org.simpleframework.xml.Root;

@Root(name = "graphs", strict = false)
public class RequestGraphsStub extends OrderedStub {

}
