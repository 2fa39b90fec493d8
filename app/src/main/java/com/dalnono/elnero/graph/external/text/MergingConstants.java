/*
 * These are the merge strategy names that update requests can carry. The executor compares them
 * with equals, so matching is case-sensitive.
 */
package com.dalnono.elnero.graph.external.text;

interface MergingConstants {
    static final String KEEP_BOTH = "keep both";
    static final String KEEP_OLD = "keep old";
    static final String KEEP_NEW = "keep new";
    static final String PREFER_OLD = "prefer old";
    static final String PREFER_NEW = "prefer new";
    static final String UPDATE = "update";
}
