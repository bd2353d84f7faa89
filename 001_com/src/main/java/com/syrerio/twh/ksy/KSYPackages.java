/*
 * Holds the base package name in dotted and slash-separated path form.
 */
package com.syrerio.twh.ksy;

/**
 * Project wide public constants
 */

public interface KSYPackages {
    public final static String BASE = "com.syrerio.twh.ksy";
    public final static String BASE_PATH = "com/syrerio/twh/ksy";
};
