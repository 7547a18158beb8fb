/*
 * Runs a recurring job that, while a user is logged in, sends a drink reminder when the clock is
 * just past one of eight reminder times and starts a data sync for non-anonymous users. onCreate
 * schedules the first run after one second and both starts and binds the BLE service; once bound,
 * that service is told to connect to the current device if it is not already connected. Each run
 * posts the next one after AppContext.SYN_INTERVAL, and onDestroy removes the pending run and
 * stops and unbinds the BLE service. Reminder times come from the cloud service's list when it is
 * non-empty, otherwise from psdpTime, and psdpRemindFlag stops the same slot from firing twice in
 * a row.
 */
package com.garvetia.waterever.common.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.bluetooth.ble.WatereverBLEService;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.soap.PintoCloudService;

import java.util.Calendar;

public class PintoJobScheduleService extends Service
{

	/**
	 * Eight default times in H:MM or HH:MM form; time() turns each into an HHMM integer, e.g.
	 * "6:30" becomes 630 and "12:50" becomes 1250.
	 */
	private String psdpTime[] = new String[] { "6:30", "8:30", "11:30",
			"12:50", "15:00", "17:30", "20:00", "22:00" };

	/**
	 * One flag per slot, shared by the default and cloud time lists; after the first reminder
	 * exactly one is true, so a slot is skipped only while it is the one that fired last, which
	 * lets each slot fire again the next day.
	 */
	private boolean psdpRemindFlag[] = new boolean[] { false, false, false,
			false, false, false, false, false };

	private WatereverBLEService mWatereverBleService = null;

	/**
	 * Built without a Looper argument, so it uses the looper of the thread that creates the
	 * service; runnables posted with postDelayed run directly on that thread, and handleMessage,
	 * which would start mPintoJob on a new thread, runs only for messages sent to this handler.
	 */
	private Handler jobHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Thread jobThread = new Thread(mPintoJob);
			jobThread.start();
		}
	};

	/**
	 * Once WatereverBLEService is bound, connects it to the current device's BLE address, but only
	 * when a user is logged in, the device has an address and that address is not already
	 * connected.
	 */
	private ServiceConnection mWatereverBLEServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder)
		{
			AppContext.logInfo("prepare to connect to PintoJobScheduleService ...");
			// 绑定服务
			mWatereverBleService = ((WatereverBLEService.LocalBinder) rawBinder)
					.getService();

			PintoApplication mPintoApp = (PintoApplication) getApplication();
			if (mPintoApp.getCurrentDevice() != null
					&& mPintoApp.getCurrentDevice().getBleMacAddr() != null)
			{
				// 如果蓝牙没有连接，则连接蓝牙
				if (AppContext.isLogin(PintoJobScheduleService.this)
						&& !mWatereverBleService
								.isConnected(mPintoApp.getCurrentDevice()
										.getBleMacAddr()))
				{
					AppContext.logDebug("begin connect:"
							+ mPintoApp.getCurrentDevice().getBleMacAddr());
					mWatereverBleService.connect(mPintoApp.getCurrentDevice()
							.getBleMacAddr());
				}
			}
		}

		// Nothing to undo here; mWatereverBleService keeps its last value.
		public void onServiceDisconnected(ComponentName classname)
		{
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();

		// First run one second after creation; every later run is posted by the previous one.
		jobHandler.postDelayed(mPintoJob, 1000);

		Intent intent = new Intent(this, WatereverBLEService.class);
		// Starting the service as well as binding it keeps it running apart from this binding;
		// onDestroy both stops and unbinds it.
		startService(intent);
		// 注册服务，并将响应的Connection 、 Service绑定
		bindService(intent, mWatereverBLEServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 运行任务。
	 */
	protected final Runnable mPintoJob = new Runnable()
	{
		public void run()
		{
			Context ctx = getApplicationContext();
			// With nobody logged in, the run does nothing but post the next run at the end.
			if (AppContext.isLogin(ctx))
			{
				PintoSQLiteService dbService = PintoSQLiteService
						.getInstance(getBaseContext());
				String userId = AppContext.getLoginUserKey(ctx);
				User currUser = null;
				try
				{
					currUser = dbService.getUser(userId, null);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (currUser == null)
				{
					// Nothing to do this run; the next run is still scheduled.
					jobHandler.postDelayed(mPintoJob, AppContext.SYN_INTERVAL);
					return;
				}

				// 做喝水提醒任务

				PintoCloudService cloudService = PintoCloudService
						.getInstance();
				Calendar cal = Calendar.getInstance();
				// Current time as an HHMM integer, e.g. 15:02 gives 1502, comparable with time()
				// values.
				int currentPoint = cal.get(Calendar.HOUR_OF_DAY) * 100
						+ cal.get(Calendar.MINUTE);
				// An empty or missing cloud list falls back to the eight default times.
				if (cloudService.listString_time == null || cloudService.listString_time.size()==0)// 如果获取不到
																// 就启用默认的时间提醒
				{
					// 提醒时间

					if (currentPoint - time(psdpTime[0]) >= 0
							&& currentPoint - time(psdpTime[0]) <= 3
							&& !psdpRemindFlag[0])
					{
						// A slot fires when now is 0 to 3 past it in HHMM terms and it was not the
						// last to fire, e.g. at 6:32, 632 - 630 = 2; the first matching slot wins,
						// at most one reminder per run, and a run must land inside the window for
						// it to fire.
						setPsdpRemindFlag(0);
						cloudService.doPSDPRemind(currUser, ctx); // 开始提醒
					} else if (currentPoint - time(psdpTime[1]) >= 0
							&& currentPoint - time(psdpTime[1]) <= 3
							&& !psdpRemindFlag[1])
					{
						setPsdpRemindFlag(1);
						cloudService.doPSDPRemind(currUser, ctx);
					} else if (currentPoint - time(psdpTime[2]) >= 0
							&& currentPoint - time(psdpTime[2]) <= 3
							&& !psdpRemindFlag[2])
					{
						setPsdpRemindFlag(2);
						cloudService.doPSDPRemind(currUser, ctx);
					} else if (currentPoint - time(psdpTime[3]) >= 0
							&& currentPoint - time(psdpTime[3]) <= 3
							&& !psdpRemindFlag[3])
					{
						setPsdpRemindFlag(3);
						cloudService.doPSDPRemind(currUser, ctx);
					} else if (currentPoint - time(psdpTime[4]) >= 0
							&& currentPoint - time(psdpTime[4]) <= 3
							&& !psdpRemindFlag[4])
					{
						setPsdpRemindFlag(4);
						cloudService.doPSDPRemind(currUser, ctx);
					} else if (currentPoint - time(psdpTime[5]) >= 0
							&& currentPoint - time(psdpTime[5]) <= 3
							&& !psdpRemindFlag[5])
					{
						setPsdpRemindFlag(5);
						cloudService.doPSDPRemind(currUser, ctx);
					} else if (currentPoint - time(psdpTime[6]) >= 0
							&& currentPoint - time(psdpTime[6]) <= 3
							&& !psdpRemindFlag[6])
					{
						setPsdpRemindFlag(6);
						cloudService.doPSDPRemind(currUser, ctx);
					} else if (currentPoint - time(psdpTime[7]) >= 0
							&& currentPoint - time(psdpTime[7]) <= 3
							&& !psdpRemindFlag[7])
					{
						setPsdpRemindFlag(7);
						cloudService.doPSDPRemind(currUser, ctx);
					}
				}
				

				else
				// 使用获取到的时间设置
				{

					// Copies the cloud list into an array, whose indexes 0 to 7 line up with the
					// eight flags.
					String timeArray[] = new String[cloudService.listString_time
							.size()];
					String cloudTimes[] = cloudService.listString_time
							.toArray(timeArray);

					int i = -1; // 第几个时间段定义成变量

					// The difference is in HHMM, not minutes, so a window stops at the hour: for
					// "8:58", at 9:00 the result is 900 - 858 = 42 and nothing fires.
					if (currentPoint - time(cloudTimes[0]) >= 0
							&& currentPoint - time(cloudTimes[0]) <= 3
							&& !psdpRemindFlag[0])
						i = 0;
					else if (currentPoint - time(cloudTimes[1]) >= 0
							&& currentPoint - time(cloudTimes[1]) <= 3
							&& !psdpRemindFlag[1])
						i = 1;
					else if (currentPoint - time(cloudTimes[2]) >= 0
							&& currentPoint - time(cloudTimes[2]) <= 3
							&& !psdpRemindFlag[2])
						i = 2;
					else if (currentPoint - time(cloudTimes[3]) >= 0
							&& currentPoint - time(cloudTimes[3]) <= 3
							&& !psdpRemindFlag[3])
						i = 3;
					else if (currentPoint - time(cloudTimes[4]) >= 0
							&& currentPoint - time(cloudTimes[4]) <= 3
							&& !psdpRemindFlag[4])
						i = 4;
					else if (currentPoint - time(cloudTimes[5]) >= 0
							&& currentPoint - time(cloudTimes[5]) <= 3
							&& !psdpRemindFlag[5])
						i = 5;
					else if (currentPoint - time(cloudTimes[6]) >= 0
							&& currentPoint - time(cloudTimes[6]) <= 3
							&& !psdpRemindFlag[6])
						i = 6;
					else if (currentPoint - time(cloudTimes[7]) >= 0
							&& currentPoint - time(cloudTimes[7]) <= 3
							&& !psdpRemindFlag[7])
						i = 7;

					// i stays -1 when no slot matched; otherwise the slot index goes to the
					// three-argument doPSDPRemind.
					if (i >= 0 && i < 8)
					{
						setPsdpRemindFlag(i); // 开始提醒
						cloudService.doPSDPRemind(currUser, ctx,i); 
					}

				}

				// 做数据同步任务
				if (currUser != null && !currUser.isAnonymous())
				{
					// IS_SYN_RUNNING is set before the sync starts, so later runs start no second
					// sync while it stays true.
					if (!AppContext.IS_SYN_RUNNING)
					{
						AppContext.IS_SYN_RUNNING = true;
						cloudService.doDataSyncTask(currUser, ctx);
					}
				}
			}
			// Every run that reaches here posts the next one, logged in or not.
			jobHandler.postDelayed(mPintoJob, AppContext.SYN_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so the service cannot be bound; it is started with startService, as
		// BootReceiver does.
		return null;
	}

	@Override
	public void onDestroy()
	{
		// Drops the pending run so the job stops posting itself after the service is destroyed.
		jobHandler.removeCallbacks(mPintoJob);
		Intent intent = new Intent(this, WatereverBLEService.class);
		stopService(intent);
		unbindService(mWatereverBLEServiceConnection);
		super.onDestroy();
	}

	/**
	 * Strips colons and parses the rest, so "22:00" becomes 2200; anything that is not all digits
	 * after stripping makes parseInt throw NumberFormatException.
	 */
	private int time(String time) // 把时间去掉冒号后转换成int型
	{
		String t;
		t = time.replace(":", "");

		return Integer.parseInt(t);
	}

	/**
	 * Clears every flag, then sets only slot i, which must be 0 to 7.
	 */
	private void setPsdpRemindFlag(int i)
	{

		for (int ii = 0; ii < psdpRemindFlag.length; ii++)
		{
			psdpRemindFlag[ii] = false;

		}
		psdpRemindFlag[i] = true;

	}

}
