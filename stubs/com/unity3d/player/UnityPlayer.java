// Stand-in for the Unity engine's player view, which is not rebuilt here: a plain view group in
// place of the engine's rendering surface.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }
}
