/*
 * Keeps crash reports as Java-serialized files in the app's private admarvel_crashes folder:
 * saveReport writes one file per crash and loadReport takes one back out, deleting it. Both
 * swallow errors, so a failed save loses the report and a failed load returns null.
 */
package com.admarvel.android.ads.internal.crash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ReportStorage
{
  static CrashReport loadReport(Context context)
  {
    CrashReport report = null;
    try
    {
      FileInputStream fileStream = null;
      File crashDir = context.getDir("admarvel_crashes", Context.MODE_PRIVATE);

      if (crashDir != null)
      {
        File[] reports = crashDir.listFiles();
        // A null listing throws here and ends in the catch, giving null.
        if (reports.length > 0)
        {
          for (File reportFile : reports)
          {
            // Reads only the first matching file in listing order and deletes it after reading,
            // also when it cannot be read, so it does not block later reports. Any other matching
            // files wait for later calls.
            if (reportFile.getName().startsWith("adm_crash"))
            {
              fileStream = new FileInputStream(reportFile);
              try
              {
                ObjectInputStream objectStream = new ObjectInputStream(fileStream);
                // A file holding another type fails the cast, and the method returns null.
                report = (CrashReport)objectStream.readObject();
                objectStream.close();
              }
              finally
              {
                fileStream.close();
                reportFile.delete();
              }
              break;
            }

          }

        }

      }

    }
    catch (Exception e)
    {
      report = null;
    }

    return report;
  }

  static void saveReport(CrashReport report, Context context)
  {
    if ((context != null) && (report != null))
    {
      try
      {
        File crashDir = context.getDir("admarvel_crashes", Context.MODE_PRIVATE);
        // A save at 12345 ms is named adm_crash_12345_.txt, which matches the adm_crash prefix
        // loadReport looks for.
        String currentTime = System.currentTimeMillis()+"_";

        File reportFile = new File(crashDir, "adm_crash_" + currentTime + ".txt");
        FileOutputStream fileStream = new FileOutputStream(reportFile);
        try
        {
          // writeObject needs CrashReport and its fields to be serializable.
          ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
          objectStream.writeObject(report);
          objectStream.close();
        }
        finally
        {
          fileStream.close();
        }
      }
      catch (IOException e)
      {
   
      }
      catch (Exception e)
      {
    
      }

    }

  }

}
