// Stand-in for DKPlayer's GestureView (com.dueeeke.videocontroller.component): the gesture overlay
// (seek, volume, brightness); here an empty layer.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.widget.FrameLayout;

public class GestureView extends FrameLayout {

    public GestureView(Context context) {
        super(context);
    }
}
