/*
 * Checks that the resource table built for the app agrees with its manifest and its generated R
 * class, running under Robolectric with the application context. Theme tests build a fresh theme
 * from one style through theme() and read one attribute's raw data through attribute(). Reflection
 * over R's nested classes drives the broad checks: every drawable and mipmap must load, every raw
 * file must be empty, and every id must map back to its package, type and entry name.
 */
package com.garlatix.garlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric boots the app from its manifest and the resource package that aapt built. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * JUnit 4 makes a new instance for each test method, so these are looked up again for every
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /** A theme attribute's own data, references unresolved: the id it points at, or its value. */
    private static int attribute(Resources.Theme theme, int attr) {
        // With resolveRefs false, a reference attribute leaves the target's resource id in data,
        // so tests can compare against R constants.
        TypedValue value = new TypedValue();
        // A missing attribute fails here instead of returning the zero of an untouched TypedValue.
        assertTrue(theme.resolveAttribute(attr, value, false));
        return value.data;
    }

    private Resources.Theme theme(int style) {
        // The theme starts empty, so it holds only what the style and its parents define.
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(style, true);
        return theme;
    }

    @Test
    public void launcherIdentity() {
        ApplicationInfo info = context.getApplicationInfo();
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals("Garlatix", context.getPackageManager().getApplicationLabel(info).toString());
        assertEquals(R.mipmap.ic_launcher, info.icon);
        assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
    }

    @Test
    public void appTheme() {
        assertEquals(R.style.AppTheme, context.getApplicationInfo().theme);
        Resources.Theme theme = theme(R.style.AppTheme);
        assertEquals(R.color.colorPrimary, attribute(theme, android.R.attr.colorPrimary));
        assertEquals(R.color.colorPrimaryDark, attribute(theme, android.R.attr.colorPrimaryDark));
        assertEquals(R.style.ResetEditText, attribute(theme, android.R.attr.editTextStyle));
        // A boolean true is stored with all bits set, so data reads -1.
        assertEquals(-1, attribute(theme, android.R.attr.windowNoTitle));
        // The edit text style is applied as a theme of its own so that its background item can be
        // read the same way.
        assertEquals(R.drawable.rn_edit_text_material,
                attribute(theme(R.style.ResetEditText), android.R.attr.background));
    }

    @Test
    public void splashScreen() {
        Resources.Theme theme = theme(R.style.Theme_App_SplashScreen);
        assertEquals(R.drawable.splashscreen, attribute(theme, android.R.attr.windowBackground));
        assertEquals(R.color.colorPrimary, attribute(theme, android.R.attr.colorPrimary));
        // The cast fails unless the drawable is a layer list, and passing the splash theme lets
        // any theme attributes inside it resolve.
        LayerDrawable splash = (LayerDrawable) res.getDrawable(R.drawable.splashscreen, theme);
        assertEquals(2, splash.getNumberOfLayers());
        assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
        assertEquals("false", res.getString(R.string.expo_splash_screen_status_bar_translucent));
    }

    @Test
    public void notificationIconAndColour() {
        assertNotNull(res.getDrawable(R.drawable.notification_icon, null));
        // The literal is the int -1, which is opaque white in ARGB.
        assertEquals(0xffffffff, res.getColor(R.color.notification_icon_color, null));
    }

    @Test
    public void googleServicesSettings() {
        for (int id : new int[] {R.string.default_web_client_id, R.string.gcm_defaultSenderId,
                R.string.google_api_key, R.string.google_app_id, R.string.google_crash_reporting_api_key,
                R.string.google_storage_bucket, R.string.project_id}) {
            // Only presence is checked, not the values.
            assertFalse(res.getString(id).isEmpty());
        }
    }

    @Test
    public void runtimeSettings() {
        assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
        assertEquals(8081, res.getInteger(R.integer.react_native_inspector_proxy_port));
        assertEquals("1.0.0", res.getString(R.string.expo_runtime_version));
    }

    @Test
    public void bundledImages() throws Exception {
        for (Class<?> type : new Class<?>[] {R.drawable.class, R.mipmap.class}) {
            for (Field field : type.getFields()) {
                // getInt(null) reads the static constant, and the field name labels any failure.
                assertNotNull(field.getName(), res.getDrawable(field.getInt(null), context.getTheme()));
            }
        }
    }

    @Test
    public void bundledRawFiles() throws Exception {
        for (Field field : R.raw.class.getFields()) {
            try (InputStream in = res.openRawResource(field.getInt(null))) {
                // read() returns -1 at end of stream, so every raw file must be empty, and
                // try-with-resources closes each stream.
                assertEquals(field.getName(), -1, in.read());
            }
        }
    }

    @Test
    public void everyIdResolvesToItsResource() throws Exception {
        // getClasses returns R's public nested classes, one per resource type, such as drawable,
        // string and style.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals("com.garlatix.garlatix", res.getResourcePackageName(id));
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                // R turns the dots in style names into underscores, so the field
                // Theme_App_SplashScreen must map back to the entry Theme.App.SplashScreen, while
                // AppTheme passes unchanged.
                String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
                assertEquals(name, res.getResourceEntryName(id));
            }
        }
    }
}
