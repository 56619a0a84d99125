/*
 * Test base: a new Host is launched into the field host before each test and closed after it, and
 * the payment answer is set back to unpaid.
 */
package com.star;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each test starts the app afresh in its host and closes it at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.CONFIG, shadows = Host.Surface.class)
public abstract class AppTest {
	Host host;

	@Before
	public void launch() {
		host = Host.launch();
	}

	@After
	public void close() {
		GameInterface.answerPaid(false);
		// Skipped when the test has already closed the app, as
		// destroySavesTheGameAndFreesTheMenuImages does.
		if (!host.activity.isDestroyed()) {
			host.close();
		}
	}
}
