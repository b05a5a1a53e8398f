/*
 * Holds a single compile-time flag marking debug mode as enabled.
 */
package com.jaldebex.billion4d;

public final class MyConstant {
    public static final boolean _debugMode = true;
}
