package com.ixbefen.luokedownload.promisex;

/**
 * A call without arguments that returns a value.
 */
public interface PromiseXCall<T> {
    T call();
}
