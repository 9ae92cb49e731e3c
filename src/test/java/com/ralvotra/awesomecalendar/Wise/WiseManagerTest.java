/*
 * Checks that WiseManager picks its saying from the default locale's set and returns a two-element
 * pair, judged here as phrase and author. In a US locale both parts must be non-blank; in a Korean
 * locale both must contain Hangul. The default locale is static JVM state, so it is restored in
 * finally.
 */
package com.ralvotra.awesomecalendar.Wise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WiseManagerTest {

	@Test
	public void returnsPhraseAndAuthorFromTheLocalesSayings() {
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			String[] saying = new WiseManager(RuntimeEnvironment.getApplication()).getWiseSaying();
			assertEquals(2, saying.length);
			// trim() catches parts made only of whitespace, not just empty strings.
			assertFalse(saying[0].trim().isEmpty());
			assertFalse(saying[1].trim().isEmpty());

			Locale.setDefault(Locale.KOREA);
			saying = new WiseManager(RuntimeEnvironment.getApplication()).getWiseSaying();
			assertTrue(saying[0], saying[0].matches(".*[\uAC00-\uD7A3].*"));
			assertTrue(saying[1], saying[1].matches(".*[\uAC00-\uD7A3].*"));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
