/*
 * Shrinks the Unity player view once the activity is created so its shape stays within a fixed
 * portrait aspect range, centring it and painting the uncovered window black; displays already in
 * range are left as they are.
 */
package com.brarilio.thearcananative;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

public class ArcanaActivity extends UnityPlayerActivity {
    //Change the size of the Unity 'player'
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Point displaySize = new Point();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // getRealSize counts areas such as system bars, which getSize leaves out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealSize(displaySize);
        }
        else {
            defaultDisplay.getSize(displaySize);
        }
        //Letterbox to keep the aspect ratio between 0.5625 and 0.75
        if (displaySize.x > 0 && displaySize.y > 0) {
            float aspectRatio = (float)displaySize.x / displaySize.y;
            if (aspectRatio < 0.5625f) {
                // The new height is width divided by 0.5625; for 1080x2400 the ratio 0.45 gives
                // 2400*0.8 = 1920, leaving 240 above and below.
                int sizeY = Math.round(displaySize.y * (aspectRatio / 0.5625f));
                int offsetY = Math.round((displaySize.y - sizeY) * 0.5f);
                ViewGroup.LayoutParams playerLayout = mUnityPlayer.getLayoutParams();
                playerLayout.height = sizeY;
                mUnityPlayer.setLayoutParams(playerLayout);
                // The offset centres the shortened view vertically.
                mUnityPlayer.setY(offsetY);
                getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            }
            else if (aspectRatio > 0.75f) {
                // The new width is 0.75 times the height; a 1536x1536 display gives 1152, offset
                // 192.
                int sizeX = Math.round(displaySize.x * (0.75f / aspectRatio));
                int offsetX = Math.round((displaySize.x - sizeX) * 0.5f);
                ViewGroup.LayoutParams playerLayout = mUnityPlayer.getLayoutParams();
                playerLayout.width = sizeX;
                mUnityPlayer.setLayoutParams(playerLayout);
                mUnityPlayer.setX(offsetX);
                getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            }
        }
    }
}
