package com.garvetia.waterever.bluetooth.ble;

/**
 * 水内科命令
 */
public enum CommandType {


    /**
     * Each index is sent as byte 4 of a frame. It must fit one byte and match the cases
     * CommandManager checks.
     */
    GET_DRINK_HISTORY(1),//获取饮水历史

    SEND_DRINK_HISTORY_OVER(2),//获取饮水历史结束


    DRINK_HISTORY(3),//饮水历史

    SEND_CLOCK(4)//发送时间
    ,
    GET_CLOCK(5)//获取APP时间
    ,
    GET_SENSOR_DATA(6)//获取传感器数据
    ,
    GET_SENSOR_REPORT(7)//传感器数据
    ,
    UPDATE_RESOURCE(8)//更新资源
    ,
    REQUEST_RESOURCE_UPDATE(9)//请求更新
    ,
    GET_CUP_RESOURCE_VERSION(10)//主动请求固件版本
    ,
    INTERRUPT_RESOURCE_SEND(11)//中断固件传输
    ,
    SEND_RESOURCE_VERSION(12)//发送资源对应版本
    ,

    RESET_CUP(13)//重启杯子
    ,
    GET_CUP_HARDWARE_STAT(14)//获取杯子硬件状态
    ,
    SEND_CUP_HARDWARE_STAT(15)//发送杯子硬件状态
    ,
    SAVE_POWER_MODE(16)//深度杯子低功耗
    ,
    DEBUG_INFO(17)//DEBUG信息
    ,
    ACK_PKG(18)//确认包收到
    ,

    FRIEND_REMIND(25)//朋友提醒
    ,
    DRINK_REMIND(26)//喝水提醒
    ,

    RENAME_CUP(28)//重命名杯子，传一个杯子的新名字
    ,
    GET_CUP_SID(33)//获取SID
    ,
    CUP_SID(34)//这个是接收设备的SID，字节值就是对应的ASCII码
    ,


    REMIDER_SET(44)//提醒设定，传两个参数，第一是开始时间，第二是结束时间

    ,

    //切换温度单位，摄氏度或华氏度
    CHANGE_TEMPERATURE_UNIT(61)
    ;


    private int index;

    private CommandType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Enum constants are shared instances, so this changes the index for every user of the
     * constant.
     */
    public void setIndex(int index) {
        this.index = index;
    }

}
