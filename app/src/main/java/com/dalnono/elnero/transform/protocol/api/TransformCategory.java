package com.dalnono.elnero.transform.protocol.api;

/**
 * The category a transform server files a transform under; carried with the transform's info.
 */
public class TransformCategory {
}
