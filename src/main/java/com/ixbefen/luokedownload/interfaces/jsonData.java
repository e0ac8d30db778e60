/*
 * Callback handed a raw response body string; RegisterLoginData calls it on the main thread.
 */
package com.ixbefen.luokedownload.interfaces;

public interface jsonData {
    void getJsonData(String jsonData);
}
