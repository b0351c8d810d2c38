/*
 * Receives download alarms and asks DownloadAlarmScheduler to start OBBDownloaderService if a
 * download is still needed; a NameNotFoundException is only printed.
 */
package com.zalvovan.tskgb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import downloader.DownloadAlarmScheduler;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			DownloadAlarmScheduler.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
