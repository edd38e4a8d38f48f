/*
 * Robolectric tests that launching MainActivity makes it UnityPlayer.currentActivity with the
 * package com.miderel.twill, and that MainActivity.sub and TestFunc.add wrap around on overflow
 * like Java int arithmetic.
 */
package com.miderel.twill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.miderel.twill.wxapi.TestFunc;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchingMakesItUnitysCurrentActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("com.miderel.twill", activity.getPackageName());
    }

    @Test
    public void subAndAddWrapLikeInt() {
        // The activity is only built, not set up, so onCreate never runs; calling sub needs no
        // lifecycle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals(-3, activity.sub(4, 7));
        // Integer.MIN_VALUE minus 1 is expected to wrap to Integer.MAX_VALUE, and MAX_VALUE plus 1
        // to MIN_VALUE, so no range check may be added.
        assertEquals(Integer.MAX_VALUE, activity.sub(Integer.MIN_VALUE, 1));
        assertEquals(11, TestFunc.add(4, 7));
        assertEquals(Integer.MIN_VALUE, TestFunc.add(Integer.MAX_VALUE, 1));
    }
}
