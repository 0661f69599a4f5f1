/*
 * Constant order fixes each ordinal, so inserting a value shifts every constant after it.
 */
package io.lorrerel.common;

/**
 * The store the app is published on, named by the string lorrerel_store.
 */
public enum LorreRelStore {
    ONE,
    GOOGLE,
    HUAWEI,
    GALAXY,
    NOWGG
}
