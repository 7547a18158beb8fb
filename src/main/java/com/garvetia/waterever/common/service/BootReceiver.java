package com.garvetia.waterever.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvetia.waterever.ui.alarm.Alarms;

//开机自动启动服务
public class BootReceiver extends BroadcastReceiver
{
	/**
	 * Any broadcast delivered to this receiver starts the job service and arms the next reminder;
	 * the intent's action is not checked.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent svcIntent = new Intent(context, PintoJobScheduleService.class);
		context.startService(svcIntent);
		Alarms.setNextAlert(context);
	}
}
