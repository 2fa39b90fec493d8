/*
 * Empty abstract base giving message classes like DiscoveryResponse a shared type.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

public abstract class ElneroMessage
{
}
