package vn.com.cyvalin.android.quickdictionary;

import static org.junit.Assert.*;

import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Test
	public void opensSettings() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference dictionary = (ListPreference) activity.findPreference("quickdict.dictionary");
		assertEquals(7, dictionary.getEntries().length);
		assertEquals("Offline M-W Dictionary", dictionary.getSummary());
	}
}
