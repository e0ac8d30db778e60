// Stand-in for the native Thunder download engine's task-id holder: the engine stores the id of a
// task it created here.
package com.xunlei.downloadlib.parameter;

public class GetTaskId {
    private long mTaskId;

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }
}
