/*
 * Callback receiving one boolean, the dialog's confirmed result.
 */
package com.ixbefen.luokedownload.interfaces;

public interface dialogIs {
    void dialogIs(boolean confirmed);
}
