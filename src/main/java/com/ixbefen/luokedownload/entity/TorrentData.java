package com.ixbefen.luokedownload.entity;

/**
 * One row of the folder browser: the label shown and the path it stands for.
 */
public class TorrentData {
    private String name;
    private String path;

    public TorrentData(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
