// Stands in for the ad SDK's debug-dump interface.
package com.belbelix.sdk.mediation;

import android.util.Printer;

public interface Dumpable {
    void dump(Printer pw, String prefix);
}
