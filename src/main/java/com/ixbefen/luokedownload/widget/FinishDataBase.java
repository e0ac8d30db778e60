/*
 * Holds one download entry as public mutable fields: where it came from (link, magnet link,
 * torrent path), where it is saved, its sizes, speed, progress, state and error count. toString
 * prints all fifteen fields in one line for logging.
 */
package com.ixbefen.luokedownload.widget;

public class FinishDataBase {

    public String torrenPath;
    public String path;
    /**
     * saveIndex and state are boxed Integers, so they can be null, and toString then prints "null"
     * for them; the other numeric fields default to 0.
     */
    public Integer saveIndex;
    public String name;
    public String source;
    //totalSize
    public long size;
    public long downloadedSize;
    public long speed;
    public long task;
    public Integer state;
    public String link;
    //magnet
    public String magnetLink;
    public int id;
    public int progress;
    public int errorCount;

    @Override
    public String toString() {
        return "FinishDataBase{" +
                "torrenPath='" + torrenPath + '\'' +
                ", path='" + path + '\'' +
                ", saveIndex=" + saveIndex +
                ", name='" + name + '\'' +
                ", source='" + source + '\'' +
                ", size=" + size +
                ", downloadedSize=" + downloadedSize +
                ", speed=" + speed +
                ", task=" + task +
                ", state=" + state +
                ", link='" + link + '\'' +
                ", magnetLink='" + magnetLink + '\'' +
                ", id=" + id +
                ", progress=" + progress +
                ", errorCount=" + errorCount +
                '}';
    }
}
