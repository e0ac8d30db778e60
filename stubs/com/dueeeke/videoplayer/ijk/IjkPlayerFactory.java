// Stand-in for DKPlayer's IjkPlayer core (com.dueeeke.videoplayer.ijk), a native decoder: only the
// factory object that VideoView.setPlayerFactory takes.
package com.dueeeke.videoplayer.ijk;

import com.dueeeke.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
