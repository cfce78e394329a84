/*
 * Robolectric tests of how DmmSdk reads its settings XML. The test application is DmmApplication,
 * and the shipped settings are already loaded before any explicit initialize call.
 * DmmSdk.initialize with another XML resource replaces the current global settings. The cases
 * cover the shipped values, the keys taken by other modes and guest files, and files that must
 * make initialization throw DmmSdkInitializationException.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.galratix.asdk.unity.DmmApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DmmSdkSettingTest {

    @Test
    public void applicationLoadsTheShippedSettings() {
        // The later assertions rely on the application class having loaded the shipped settings at
        // startup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DmmApplication);
        DmmSdkSetting settings = DmmSdk.getSettings();
        assertEquals("sandbox", settings.getDevelopmentMode());
        assertEquals("ovegene", settings.getAppId());
        assertEquals("c11d49d38698e1985812c63e65510413", settings.getConsumerKey());
        assertEquals("オベジーン", settings.getGameName());
        assertEquals(0, settings.getThemeColor());
        assertTrue(settings.isUIWidget());
        assertEquals(Arrays.asList(3104L, 3105L), settings.getSpendEventIds());
        assertTrue(settings.isSetAiadEventId());
        assertEquals("pink", settings.getGuestColor());
        assertEquals("guest_bg_port", settings.getGuestBackground());
    }

    @Test
    public void otherModesTakeTheirOwnKeys() {
        // initialize replaces the global settings, so each assertion after it reads the new file.
        DmmSdk.initialize(app(), xml("settings_release"));
        assertEquals("release", DmmSdk.getSettings().getDevelopmentMode());
        assertEquals("a23043bee3a3ffc02d4bb3055b6da0d4", DmmSdk.getSettings().getConsumerKey());
        assertEquals(1, DmmSdk.getSettings().getThemeColor());
        assertEquals(Arrays.asList(3104L, 3105L), DmmSdk.getSettings().getSpendEventIds());

        DmmSdk.initialize(app(), xml("settings_guest_sandbox"));
        assertEquals("blue", DmmSdk.getSettings().getGuestColor());
        assertEquals("guest_bg_land", DmmSdk.getSettings().getGuestBackground());
        assertFalse(DmmSdk.getSettings().isSetAiadEventId());
    }

    @Test
    public void badSettingsFailTheInitialization() {
        // Each file breaks one rule: no mode, unknown mode, no app id, or a bad theme color.
        // fail(name) reports which file wrongly initialized.
        for (String name : new String[] {"settings_no_mode", "settings_unknown_mode",
                "settings_no_app_id", "settings_bad_theme"}) {
            try {
                DmmSdk.initialize(app(), xml(name));
                fail(name);
            } catch (DmmSdkInitializationException expected) {
            }
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static int xml(String name) {
        // Resolves an XML resource id by name; it gives 0 if no such resource exists.
        return app().getResources().getIdentifier(name, "xml", app().getPackageName());
    }
}
