package com.brarilio.thearcananative;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArcanaActivityTest {
    /** Starts the app as its launcher does, on a screen that the qualifiers give. */
    private static ArcanaActivity launch(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ArcanaActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ArcanaActivity.class, intent).setup().get();
    }

    /** Launches on the screen that the qualifiers give and checks the player's layout and the bars. */
    private static void assertPlayer(String qualifiers, int width, int height, float x, float y, boolean black) {
        ArcanaActivity activity = launch(qualifiers);
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(width, player.getLayoutParams().width);
        assertEquals(height, player.getLayoutParams().height);
        assertEquals(x, player.getX(), 0f);
        assertEquals(y, player.getY(), 0f);
        Drawable background = activity.getWindow().getDecorView().getBackground();
        assertEquals(black, background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == Color.BLACK);
    }

    @Test
    public void launchLetterboxesThePlayerToTheAspectRange() {
        int full = ViewGroup.LayoutParams.MATCH_PARENT;
        // 1080x2400 is too tall.
        assertPlayer("w360dp-h800dp-xxhdpi", full, 1920, 0f, 240f, true);
        // 2048x1536 is too wide.
        assertPlayer("w1024dp-h768dp-xhdpi", 1152, full, 448f, 0f, true);
        // 1536x2048 is at the range's edge, 0.75, and stays full size.
        assertPlayer("w768dp-h1024dp-xhdpi", full, full, 0f, 0f, false);
    }
}
