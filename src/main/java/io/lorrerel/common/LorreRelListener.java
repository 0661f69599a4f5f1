package io.lorrerel.common;

/**
 * Generic result callback: a typed result on success, a LorreRelError on failure.
 */
public interface LorreRelListener<T> {
    void onSuccess(T result);

    void onFailure(LorreRelError error);
}
