package com.belbelix.sdk.insights;

/**
 * Data a {@link MetricInvocation} retrieved.
 */
final class MetricResult {
}
