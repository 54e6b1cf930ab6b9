/*
 * Turns a stored CrashReport into the JSON body that submitReports posts: one metric of type
 * crash_report whose values object holds the report fields plus model and OS data. It returns null
 * for a null context or report, or when building fails, and the caller then sends nothing.
 */
package com.admarvel.android.ads.internal.crash;

import android.content.Context;
import android.os.Build;

import com.admarvel.android.ads.internal.Version;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportBuilder
{
  public static JSONObject buildReport(Context context, CrashReport report)
  {
    JSONObject socomaReport = null;
    if ((context != null) && (report != null))
    {
      socomaReport = new JSONObject();
      JSONArray metrics = new JSONArray();

      JSONObject values = new JSONObject();
      if (report != null)
      {
        try
        {
          String timestamp = report.timestamp;
          try
          {
            if (timestamp != null)
            {
              // The stored timestamp is epoch milliseconds as text; it is formatted as yyyy-MM-dd
              // HH:mm:ss in the device's default time zone, and a missing or non-numeric value
              // becomes "NA".
              long timeInMilliseconds = Long.parseLong(timestamp);
              Date date = new Date(timeInMilliseconds);
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
              String formattedDate = sdf.format(date);
              values.put("timestamp", formattedDate);
            }
            else
            {
              values.put("timestamp", "NA");
            }
          }
          catch (Exception e)
          {
            values.put("timestamp", "NA");
          }
          // org.json drops a key whose value is null, so report fields that were never set are
          // left out of the values object.
          values.put("partner_id", report.partnerId);
          values.put("site_id", report.siteId);
          values.put("sdk_version", "4.0.0");
          values.put("supported_adnetworks", report.supportedAdNetworks);
          // Model and OS version are read at send time, not taken from the saved report.
          values.put("device_model", Build.MODEL);
          values.put("device_os", "Android");
          values.put("device_os_version", String.valueOf(Version.getAndroidSDKVersion()));
          values.put("device_network_type", report.deviceNetworkType);
          values.put("device_screen_width", report.deviceScreenWidth);
          values.put("device_screen_height", report.deviceScreenHeight);
          values.put("device_battery_status", report.deviceBatteryStatus);
          values.put("bundle_identifier", report.bundleIdentifier);
          values.put("supported_interface_orientations", report.supportedInterfaceOrientations);
          values.put("current_interface_orientation", report.currentInterfaceOrientation);
          values.put("device_useragent", report.deviceUserAgent);
          values.put("ad_request_type", report.adRequestType);
          values.put("device_unique_id", report.deviceUniqueId);
          values.put("stack_trace", report.stackTrace);
          values.put("adresponse", report.adResponse);
          socomaReport.put("index", "admarvel_android_sdk");
          socomaReport.put("environment", "production");
          socomaReport.put("version", "4.0.0");
          // Resulting shape: {index, environment, version, metrics:[{type, values:[{...}]}]}.
          JSONArray valueList = new JSONArray();
          valueList.put(values);
          JSONObject metric = new JSONObject();
          metric.put("type", "crash_report");
          metric.put("values", valueList);
          metrics.put(metric);
          socomaReport.put("metrics", metrics);
        }
        catch (Exception e)
        {
          
          // Any put failure discards the whole body instead of returning a partial one.
          socomaReport = null;
        }

      }

    }

    return socomaReport;
  }
}
