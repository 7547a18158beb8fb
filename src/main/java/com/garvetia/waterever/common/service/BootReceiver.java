package com.garvetia.waterever.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//开机自动启动服务
public class BootReceiver extends BroadcastReceiver
{
	/**
	 * Any broadcast delivered to this receiver starts the job service; the intent's action is not
	 * checked.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent svcIntent = new Intent(context, PintoJobScheduleService.class);
		context.startService(svcIntent);
	}
}
