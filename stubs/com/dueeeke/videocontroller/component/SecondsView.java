// Stand-in for DKPlayer's SecondsView (com.dueeeke.videocontroller.component): a gesture overlay;
// here an empty layer.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.widget.FrameLayout;

public class SecondsView extends FrameLayout {

    public SecondsView(Context context) {
        super(context);
    }
}
