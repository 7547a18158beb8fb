package com.garvetia.waterever.bluetooth.ble;

import java.util.Date;

/**
 * 用于设备端发送数据过来，应用端处理
 */
public interface IWatereverInCommand {
    /// <summary>
    /// 接收到传感器数据
    /// </summary>
    /// <param name="watervolume">收到的水量</param>
    /// <param name="watertemperature">实际温度</param>
    /// <param name="cupstatus">杯子状态 0无人动 1初始状态（已经摆在桌面水平不动） 2接起 3转圈(左右)\r\n4适当摇晃 5上下摇晃 6快速摇晃 7有人动过\r\n8高速 9横躺</param>
    /// <param name="gesture">收件手势 0无人动 1初始状态（已经摆在桌面水平不动） 2接起 3转圈(左右)\r\n4适当摇晃 5上下摇晃 6快速摇晃 7有人动过\r\n8高速 9横躺</param>
    /// <param name="powerstatus">电池电量（显示的百分比，而不是原子电池的值）\r\n例如：如果实际显示电量是百分之10，这里传过来是100\r\n电量为0的时候，不显示都ok</param>
    /// <param name="temperatureUnit">摄氏度还是华氏度0:Clesius  1:Fahrenheit</param>
    void OnRecvSensorReport(int watervolume, int watertemperature,
                            int cupstatus, int gesture, int powerstatus,
                            int temperatureUnit);

    /// <summary>
    /// 上传饮水历史结束
    /// </summary>
    void OnDrinkHistroyUploadEnd();


    /// <summary>
    /// 收到饮水历史数据
    /// </summary>
    /// <param name="watervolume">水量</param>
    /// <param name="datetime">喝水时间</param>
    void OnRecvDrinkHistory(int watervolume, Date datetime);

    /// <summary>
    /// 收到设备请求同步时间
    /// </summary>
    void OnRecvCupSyncClockRequest();

    /// <summary>
    /// 收到设备同步时间
    /// </summary>
    /// <param name="datetime">设备时间</param>
    void OnRecvCupClock(Date datetime);

    /// <summary>
    /// 收到杯子硬件状态
    /// </summary>
    /// <param name="temperature">温度</param>
    /// <param name="gyroscope">陀螺仪</param>
    /// <param name="power">电量</param>
    /// <param name="gesture">手势</param>
    void OnRecvCupHardwareStatus(int temperature, int gyroscope, int power,
                                 int gesture);

    /// <summary>
    /// 收到Debug信息
    /// </summary>
    /// <param name="debugInfo">调试信息内容</param>
    void onRecvDebugInfo(String debugInfo);

    /// <summary>
    /// 收到确认包
    /// </summary>
    void onRecvPackageConfirm();

    /// <summary>
    /// 收到SID号
    /// </summary>
    /// <param name="sid">杯子SID</param>
    void onRecvHardwareSID(String sid);

    /// <summary>
    /// 收到更新固件请求
    /// </summary>
    /// <param name="resId">固件Id</param>
    void onRecvUpdateResourceRequest(int resId);

    /// <summary>
    /// 收到资源版本号
    /// </summary>
    /// <param name="resId">资源Id</param>
    /// <param name="softVersion">软件版本号</param>
    /// <param name="hardVersion">硬件版本号</param>
    void onRecvResourceVersion(int resId, int softVersion, int hardVersion);

}
