package com.belbelix.sdk.insights;

import android.content.Context;

/**
 * Metric Invocation
 */
interface MetricInvocation {

  /**
   * Retrieve metric data
   */
  MetricResult execute(final Context context, final String name);
}
