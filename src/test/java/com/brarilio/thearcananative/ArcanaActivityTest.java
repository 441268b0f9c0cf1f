package com.brarilio.thearcananative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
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

    private static View player(ArcanaActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean blackBackground(ArcanaActivity activity) {
        Drawable background = activity.getWindow().getDecorView().getBackground();
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == 0xff000000;
    }

    @Test
    public void launchLetterboxesThePlayerToTheAspectRange() {
        // 1080x2400 is too tall.
        ArcanaActivity activity = launch("w360dp-h800dp-xxhdpi");
        View player = player(activity);
        assertEquals(1920, player.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals(240f, player.getY(), 0f);
        assertTrue(blackBackground(activity));

        // 2048x1536 is too wide.
        activity = launch("w1024dp-h768dp-xhdpi");
        player = player(activity);
        assertEquals(1152, player.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertEquals(448f, player.getX(), 0f);
        assertTrue(blackBackground(activity));

        // 1536x2048 is at the range's edge, 0.75, and stays full size.
        activity = launch("w768dp-h1024dp-xhdpi");
        player = player(activity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertEquals(0f, player.getX(), 0f);
        assertEquals(0f, player.getY(), 0f);
        assertFalse(blackBackground(activity));
    }
}
