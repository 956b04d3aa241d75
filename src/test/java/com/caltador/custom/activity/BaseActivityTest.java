/*
 * Checks that finishAllActivity called on one BaseActivity finishes every other live one. Three
 * screens are set up and one is fully destroyed. A call from the second must mark both remaining
 * screens as finishing, while the destroyed screen stays unfinished.
 */
package com.caltador.custom.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Empty subclass so Robolectric can build and drive a BaseActivity.
	 */
	public static class Screen extends BaseActivity {
	}

	/** finishAllActivity ends every open screen, and a destroyed one is no longer held. */
	@Test
	public void finishAllActivityEndsEveryOpenScreen() {
		ActivityController<Screen> closed = Robolectric.buildActivity(Screen.class).setup();
		Screen first = Robolectric.buildActivity(Screen.class).setup().get();
		Screen second = Robolectric.buildActivity(Screen.class).setup().get();
		closed.pause().stop().destroy();

		second.finishAllActivity();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(closed.get().isFinishing());
	}
}
