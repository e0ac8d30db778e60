/*
 * Pairs a string payload with an integer id. Both are set only by the constructor and are read
 * through getters.
 */
package com.ixbefen.luokedownload.baseActivity;

public class AsnDetailEventBus {

    private String data;
    private int id;

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public AsnDetailEventBus(String data, int id) {
        this.data = data;
        this.id=id;

    }

}
