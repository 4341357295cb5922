/*
 * Checks under Robolectric that the application object built from the manifest is the same
 * instance that App.getInstance returns.
 */
package com.torvevan.modfuts;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void theManifestsApplicationIsTheApp() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
    }
}
