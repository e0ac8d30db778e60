// Stand-in for the native Thunder download engine's torrent description, filled by
// XLDownloadManager.getTorrentInfo from the .torrent file: file count and files, name, and the
// info hash (lowercase hex SHA-1 of the bencoded info dictionary). Empty when the file is unreadable.
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {
    public int mFileCount;
    public TorrentFileInfo[] mSubFileInfo = new TorrentFileInfo[0];
    public String mInfoHash;
    public String mName;
}
