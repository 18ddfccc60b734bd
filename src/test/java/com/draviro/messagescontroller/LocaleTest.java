/*
 * Checks that GetLocaleCountry returns the country of the default Locale, or an empty string for a
 * language-only Locale, and restores the previous default so other tests keep theirs.
 */
package com.draviro.messagescontroller;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocaleTest
{
	@Test
	public void countryOfTheDefaultLocale()
	{
		Locale before = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.FRANCE);
			assertEquals("FR", AndroidMessagesController.GetLocaleCountry());
			Locale.setDefault(Locale.FRENCH);
			assertEquals("", AndroidMessagesController.GetLocaleCountry());
		}
		finally
		{
			Locale.setDefault(before);
		}
	}
}
