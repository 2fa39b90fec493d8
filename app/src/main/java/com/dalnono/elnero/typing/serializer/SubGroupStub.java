/*
 * Maps a Group element that uses only the shared group fields.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Root;

@Root(name="Group", strict=false)
public class SubGroupStub extends FieldGroupStub
{

}
