// Stand-in for the native Thunder download engine's constants: the task creation mode.
package com.xunlei.downloadlib.parameter;

public class XLConstant {
    public enum XLCreateTaskMode { CONTINUE_TASK }
}
