package com.bridenor.teach_m;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void signedOutOpensChooseLoginTypeAfterTimer() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = TestSupport.nextStarted();
        assertEquals(ChooseLoginTypeActivity.class.getName(), next.getComponent().getClassName());
    }
}
