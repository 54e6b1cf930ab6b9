/*
 * Turns the enabled subtypes of an input method into JSON objects, each holding the subtype's mode
 * under "method" and its language under "language". A strategy picked once by platform version,
 * when the class loads, does the work, and getInputMethods just delegates to it. The API 24
 * strategy differs only in how the language is read: it prefers the language tag and falls back to
 * the locale.
 */
package com.belbelix.sdk.device;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputMethodCompat {


  public static List<JSONObject> getInputMethods(InputMethodInfo inputMethodInfo,
                                                 InputMethodManager inputMethodManager) {
    return strategy.getInputMethods(inputMethodInfo, inputMethodManager);
  }

  private interface SubtypeStrategy {

    List<JSONObject> getInputMethods(InputMethodInfo inputMethodInfo,
                                     InputMethodManager inputMethodManager);
  }

  private static class DefaultStrategy implements SubtypeStrategy {

    @Override
    public List<JSONObject> getInputMethods(InputMethodInfo inputMethodInfo,
                                            InputMethodManager inputMethodManager) {
      final List<JSONObject> inputMethods;
      // Passing true asks the manager to include implicitly enabled subtypes as well.
      final List<InputMethodSubtype> inputMethodSubtypes = inputMethodManager
          .getEnabledInputMethodSubtypeList(inputMethodInfo, true);
      // A null list gives an immutable empty list, so callers must not add to the result in that
      // case.
      if (inputMethodSubtypes == null) {
        inputMethods = Collections.emptyList();
      } else {
        inputMethods = new ArrayList<JSONObject>();
        for (InputMethodSubtype inputMethodSubtype : inputMethodSubtypes) {
          final String method = inputMethodSubtype.getMode();
          final String language = getLanguage(inputMethodSubtype);
          // If one subtype's JSON can't be built, only that entry is left out; the other subtypes
          // are still returned.
          try {
            inputMethods.add(createSubtypeJson(method, language));
          } catch (JSONException e) {
          }
        }
      }
      return inputMethods;
    }

    public String getLanguage(InputMethodSubtype inputMethodSubtype) {
      return inputMethodSubtype.getLocale();
    }
  }

  @TargetApi(Build.VERSION_CODES.N)
  private static final class Api24Strategy extends DefaultStrategy {

    @Override
    public String getLanguage(InputMethodSubtype inputMethodSubtype) {
      // The tag is used unless it is empty. For example, an empty tag with locale "en_US" yields
      // "en_US".
      return TextUtils.isEmpty(inputMethodSubtype.getLanguageTag()) ? inputMethodSubtype.getLocale() : inputMethodSubtype.getLanguageTag();
    }
  }

  private static SubtypeStrategy strategy;

  private static JSONObject createSubtypeJson(String method, String language) throws JSONException {
    final JSONObject inputMethod = new JSONObject();
    inputMethod.put("method", method);
    inputMethod.put("language", language);
    return inputMethod;
  }

  static {
    // Set once when the class loads, so getInputMethods always finds a strategy.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      strategy = new Api24Strategy();
    } else {
      strategy = new DefaultStrategy();
    }
  }
}
