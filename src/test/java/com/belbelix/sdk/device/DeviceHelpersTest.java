/*
 * Checks several device-property helpers under Robolectric. Each test sets up the platform state a
 * helper reads, then asserts what the helper returns. The sources are storage stats registered
 * with the StatFs shadow, global and secure settings written through the application's content
 * resolver, the keyguard shadow's secure flag, and the enabled input method subtypes. Only the
 * input method test swaps a system binder service. It clears the platform's cached service before
 * and after, and restores the host's own service in a finally block.
 */
package com.belbelix.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.os.ServiceManager;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder;

import com.android.internal.view.IInputMethodManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
  /**
   * The resolver belongs to the same application context the helpers receive, so a setting written
   * through it is the one the helper reads back.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = context.getContentResolver();

  @Test
  public void availableSpaceIsAvailableBlocksTimesBlockSizeWithoutOverflow() {
    // Registers 2,000,000 total, 1,500,000 free and 1,000,000 available blocks. The expected value
    // uses the available count, not the free one, and the 1000000L literal makes the product a
    // long, so the expectation itself cannot overflow int.
    ShadowStatFs.registerStats("/data/probe", 2000000, 1500000, 1000000);
    assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, AvailableSpaceCompat.getBytes(context, "/data/probe"));
  }

  @Test
  public void developerOptionsAreEnabledForAnyNonZeroValueAndOffWhenUnset() {
    // Nothing has been written yet, so this checks that an unset global setting reads as disabled.
    assertFalse(DeveloperOptionsCompat.isDeveloperOptionsEnabled(context));
    // The value 2 shows that any non-zero value counts as enabled, not just 1.
    Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 2);
    assertTrue(DeveloperOptionsCompat.isDeveloperOptionsEnabled(context));
    Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
    assertFalse(DeveloperOptionsCompat.isDeveloperOptionsEnabled(context));
  }

  @Test
  public void locationAccuracyFollowsTheLocationMode() {
    // Each enabled location mode maps to its own accuracy constant. The off mode returns null
    // rather than a value.
    Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    assertEquals(LocationAccuracyCompat.HIGH, LocationAccuracyCompat.getAccuracy(context));
    Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
    assertEquals(LocationAccuracyCompat.SENSORS_ONLY, LocationAccuracyCompat.getAccuracy(context));
    Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
    assertEquals(LocationAccuracyCompat.BATTERY_SAVING, LocationAccuracyCompat.getAccuracy(context));
    Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    assertNull(LocationAccuracyCompat.getAccuracy(context));
    // Removing the key, rather than writing zero, covers the setting being absent altogether,
    // which also yields null.
    ShadowSettings.ShadowSecure.remove(Settings.Secure.LOCATION_MODE);
    assertNull(LocationAccuracyCompat.getAccuracy(context));
  }

  @Test
  public void lockScreenIsWhetherTheDeviceIsSecure() {
    KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    // Only the shadow's device-secure flag changes between the two checks, so the helper's answer
    // follows isDeviceSecure.
    shadowOf(keyguard).setIsDeviceSecure(true);
    assertEquals(Boolean.TRUE, LockScreenStateCompat.isEnabled(context));
    shadowOf(keyguard).setIsDeviceSecure(false);
    assertEquals(Boolean.FALSE, LockScreenStateCompat.isEnabled(context));
  }

  /**
   * The proxy reads this field on every getEnabledInputMethodSubtypeList call, so the test changes
   * the service's answer just by reassigning it. Null covers a service that returns no list.
   */
  private List<InputMethodSubtype> enabledSubtypes;

  @Test
  public void inputMethodsPreferTheLanguageTagAndFallBackToTheLocale() throws Exception {
    // The platform caches the input method service: clear it so the one set here is used.
    Class<?> invoker = Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker");
    ReflectionHelpers.setStaticField(invoker, "sServiceCache", null);
    // The host's own service answers all else, and is put back afterwards for later tests' windows.
    IInputMethodManager host = IInputMethodManager.Stub.asInterface(ServiceManager.getService(Context.INPUT_METHOD_SERVICE));
    ShadowServiceManager.addBinderService(Context.INPUT_METHOD_SERVICE, IInputMethodManager.class,
        (IInputMethodManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IInputMethodManager.class},
            (proxy, method, args) -> method.getName().equals("getEnabledInputMethodSubtypeList") ? enabledSubtypes : method.invoke(host, args)));
    try {
      // Fetched after the binder swap and cache clear, so its calls reach the proxy.
      InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      // The first subtype has both a locale and a language tag; the second has only a locale. The
      // expected string shows the tag wins when present, and the raw locale, underscore included,
      // is used otherwise.
      enabledSubtypes = Arrays.asList(
          new InputMethodSubtypeBuilder().setSubtypeMode("keyboard").setSubtypeLocale("en_US").setLanguageTag("en-US").build(),
          new InputMethodSubtypeBuilder().setSubtypeMode("voice").setSubtypeLocale("fr_FR").build());
      // The subtype mode becomes the method field, and entries keep the order of the enabled list.
      assertEquals("[{\"method\":\"keyboard\",\"language\":\"en-US\"}, {\"method\":\"voice\",\"language\":\"fr_FR\"}]",
          InputMethodCompat.getInputMethods(null, manager).toString());
      // A null list from the service must give an empty result rather than an exception.
      enabledSubtypes = null;
      assertTrue(InputMethodCompat.getInputMethods(null, manager).isEmpty());
    } finally {
      // Runs even when an assertion fails. The cache is cleared again so the next lookup resolves
      // the host service instead of the proxy.
      ShadowServiceManager.addBinderService(Context.INPUT_METHOD_SERVICE, IInputMethodManager.class, host);
      ReflectionHelpers.setStaticField(invoker, "sServiceCache", null);
    }
  }
}
