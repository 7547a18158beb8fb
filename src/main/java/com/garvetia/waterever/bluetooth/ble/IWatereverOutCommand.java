package com.garvetia.waterever.bluetooth.ble;

/**
 * 用于应用端需要硬件端做点啥子了
 */
public interface IWatereverOutCommand {
    /// <summary>
    /// 发送朋友提醒
    /// </summary>
    boolean sendFriendRemind();

    /// <summary>
    /// 发送喝水提醒
    /// </summary>
    boolean sendDrinkRemind();

    /// <summary>
    /// 主动请求资源版本号
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean getResourceVersion(String cupsid);

    /// <summary>
    /// 打断资源下发
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean cancleResourceSend();

    /// <summary>
    /// 重命名杯子
    /// </summary>
    /// <param name="newName">新名称</param>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean renameCup(String newName);

    /// <summary>
    /// 获取杯子硬件状态
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean getHardwareStatus();

    /// <summary>
    /// 获取硬件版本号
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean getHardwareVer();

    /// <summary>
    /// 获取硬件SID
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean getHardwareSID();

    /// <summary>
    /// 发送当前时间
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean sendCurrentTime();

    /// <summary>
    /// 获取当前时间
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean getCurrentTime();

    /// <summary>
    /// 获取饮水历史
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean getDrinkHis();

    /// <summary>
    /// 获取感应器数据
    /// </summary>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean getSensorData();

    /// <summary>
    /// 设置提醒时间
    /// </summary>
    /// <param name="time">喝水提醒开始时间</param>
    /// <param name="type">喝水提醒结束时间</param>
    /// <returns>true 发送成功，false发送失败</returns>
    boolean setReminderTime(String time, String type);

    /// <summary>
    /// 确认命令接收
    /// </summary>
    boolean confirmPackage();


    /// <summary>
    /// 准备软件ROM更新
    /// </summary>
    boolean prepareDoROMUpdate();

    /// <summary>
    /// 改变温度单位
    /// </summary>
    /// <param name="units">温度单位0:Clesius  1:Fahrenheit</param>
    boolean changeTemperatureUnit(int units);
}
