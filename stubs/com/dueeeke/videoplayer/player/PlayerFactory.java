// Stand-in for DKPlayer (com.dueeeke.videoplayer): the kind of decoder a VideoView plays with.
// This stand-in decodes nothing; the factory is only kept by the VideoView.
package com.dueeeke.videoplayer.player;

public abstract class PlayerFactory {
}
