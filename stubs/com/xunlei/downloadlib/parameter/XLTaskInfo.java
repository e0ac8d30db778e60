// Stand-in for the native Thunder download engine's task snapshot (status 0 connecting,
// 1 downloading, 2 complete, 3 failed, 4 stopped; sizes in bytes, speed in bytes per second).
// Parcelable, as the app sends it in a broadcast.
package com.xunlei.downloadlib.parameter;

import android.os.Parcel;
import android.os.Parcelable;

public class XLTaskInfo implements Parcelable {
    public long mTaskId;
    public int mTaskStatus;
    public long mFileSize;
    public long mDownloadSize;
    public long mDownloadSpeed;

    public XLTaskInfo() {
    }

    protected XLTaskInfo(Parcel in) {
        mTaskId = in.readLong();
        mTaskStatus = in.readInt();
        mFileSize = in.readLong();
        mDownloadSize = in.readLong();
        mDownloadSpeed = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTaskId);
        dest.writeInt(mTaskStatus);
        dest.writeLong(mFileSize);
        dest.writeLong(mDownloadSize);
        dest.writeLong(mDownloadSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XLTaskInfo> CREATOR = new Creator<XLTaskInfo>() {
        @Override
        public XLTaskInfo createFromParcel(Parcel in) {
            return new XLTaskInfo(in);
        }

        @Override
        public XLTaskInfo[] newArray(int size) {
            return new XLTaskInfo[size];
        }
    };
}
