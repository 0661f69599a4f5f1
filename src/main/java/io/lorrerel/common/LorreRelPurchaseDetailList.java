package io.lorrerel.common;

/**
 * The product details that a billing implementation returns.
 */
public class LorreRelPurchaseDetailList {
}
