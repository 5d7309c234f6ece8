/*
 * Checks that one receiver answers the boot broadcast and that booting starts DictService only
 * when both the auto start and enabled preferences are true.
 */
package vn.com.cyvalin.android.quickdictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.cyvalin.android.quickdictionary.TestSupport.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	@Test
	public void bootStartsTheBarOnlyWithAutoStartAndEnable() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(1, shadowOf(app()).getReceiversForIntent(boot).size());
		// All four combinations of auto start and enabled.
		boolean[][] cases = { { true, true }, { true, false }, { false, true }, { false, false } };
		for (boolean[] c : cases) {
			settings().edit().putBoolean("quickdict.autostartwithphone", c[0]).putBoolean("quickdict.enabled", c[1])
					.commit();
			app().sendBroadcast(boot);
			// The main looper is idled so the receiver has run before the started service is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Reading the next started service consumes it, so each pass sees only what its own
			// broadcast started, or null.
			Intent started = shadowOf(app()).getNextStartedService();
			if (c[0] && c[1])
				assertEquals(DictService.class.getName(), started.getComponent().getClassName());
			else
				assertNull(started);
		}
	}
}
