// Stand-in for the native Thunder download engine's description of one file: a torrent's sub-file
// (index, name, size) or, with playUrl, a plain link the app downloads as a P2SP task.
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
    public int mFileIndex;
    public String mFileName;
    public long mFileSize;
    public String playUrl;
}
