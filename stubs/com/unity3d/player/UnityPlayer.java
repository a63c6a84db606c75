// Stand-in for the Unity player, the engine that hosts these libraries; it is not rebuilt here.
// It holds only what the code uses: the activity that Unity runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
