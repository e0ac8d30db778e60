/*
 * Runs a PromiseXCall at once, on the caller's thread, with nothing deferred.
 */
package com.ixbefen.luokedownload.promisex;

public class PromiseX {

    // 执行call并返回它的值
    public static <T> T get(PromiseXCall<T> call) {
        return call.call();
    }
}
