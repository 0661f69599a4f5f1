package io.lorrerel.common;

/**
 * Listener of voided purchases, handed to a billing implementation.
 */
public interface LorreRelPurchaseListener {
}
