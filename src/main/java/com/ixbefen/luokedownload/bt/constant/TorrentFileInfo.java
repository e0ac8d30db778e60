package com.ixbefen.luokedownload.bt.constant;

/**
 * Type of DownloadService's sFileInfo, which nothing sets or reads.
 */
public class TorrentFileInfo {
}
