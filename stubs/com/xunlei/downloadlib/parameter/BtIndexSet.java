// Stand-in for the native Thunder download engine's set of BitTorrent file indexes (the files to
// deselect from a BT task).
package com.xunlei.downloadlib.parameter;

public class BtIndexSet {
    public int[] mIndexSet;

    public BtIndexSet(int count) {
        mIndexSet = new int[count];
    }
}
