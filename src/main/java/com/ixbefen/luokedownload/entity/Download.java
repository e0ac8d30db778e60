package com.ixbefen.luokedownload.entity;

/**
 * EventBus event asking DownloadService to download: the save folder, the record id (position)
 * and the link.
 */
public class Download {
    private String filePath;
    private int position;
    private String link;

    public Download(String filePath, int position, String link) {
        this.filePath = filePath;
        this.position = position;
        this.link = link;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPosition() {
        return position;
    }

    public String getLink() {
        return link;
    }
}
