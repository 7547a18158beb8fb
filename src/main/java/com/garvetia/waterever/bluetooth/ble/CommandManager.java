/*
 * Builds and parses the 20-byte packets sent to and from the cup, carried as 40-character
 * uppercase hex strings. GetCommandStr writes a 0x55 start byte, a check byte, two zero bytes and
 * the command type, then adds fields for that type. It pads with 0xFF and sets the check byte to
 * the sum of the other 19 bytes, kept to one byte. OnRecvData applies the same start, length and
 * checksum rules to incoming packets, reads fields at fixed hex offsets and passes them to the
 * callback from setGattCallbacks, which must be set before a valid packet arrives.
 */
package com.garvetia.waterever.bluetooth.ble;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.ui.alarm.Log;

import java.util.Calendar;

public class CommandManager {
    private IWatereverInCommand mCallbacks;

    public void setGattCallbacks(IWatereverInCommand callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * @param cmdtype:命令类型
     * @param param:命令参数，如果为多个参数，俺顺序排列
     */
    public String GetCommandStr(CommandType cmdtype, String... param) {

        String cmdStr = "55";//字头
        String checkStr = "YY";//校验字
        String unknown = "0000";
        cmdStr += checkStr;//占不校验字
        cmdStr += unknown;//占不产品型号
        // int2DecStr yields hex, not decimal, padded to an even length: type 28 becomes "1c", one
        // byte.
        cmdStr += (int2DecStr(cmdtype.getIndex()));//命令类型

        if (cmdtype.getIndex() == CommandType.SEND_CLOCK.getIndex()) {
            //同步当前时间，把当前时间发送过去
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar months start at 0, hence the +1; each value becomes its own hex field, so a
            // year with three or four hex digits takes two bytes and the others one each.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);
            cmdStr += int2DecStr(year);
            cmdStr += int2DecStr(month);
            cmdStr += int2DecStr(day);
            cmdStr += int2DecStr(hour);
            cmdStr += int2DecStr(min);
            cmdStr += int2DecStr(sec);

        } else if (cmdtype.getIndex() == CommandType.UPDATE_RESOURCE.getIndex()) {
            //更新资源,此处param为资源ID号
            int iResId = 0;
            if (param != null && param.length > 0) {
                String resourceId = param[0];
                try {
                    // A missing or non-numeric parameter leaves the id at 0, sent as "00"; ids
                    // above 255 take two or more bytes, e.g. 300 becomes "012c".
                    iResId = Integer.parseInt(resourceId);
                } catch (Exception e) {
                    AppContext.logError("资源号错误！", e);
                }
            }
            cmdStr += int2DecStr(iResId);
        } else if (cmdtype.getIndex() == CommandType.RENAME_CUP.getIndex()) {
            //重命名杯子，param[0]为新杯子名称
            String newName = "";
            if (param != null && param.length > 0) {
                newName = param[0];
            }

            // Each char becomes the hex of its code. The header is 5 bytes, so the name is cut
            // after the last char that still fits in 20 bytes: 15 ASCII chars, fewer wider ones.
            char[] arr = newName.toCharArray();
            for (char c : arr) {
                if (cmdStr.length() + int2DecStr(c).length() > 40)
                    break;
                cmdStr += int2DecStr(c);
            }
        } else if (cmdtype.getIndex() == CommandType.REMIDER_SET.getIndex()) {
            //设置提醒，param[0]为开始，param[1]为结束时间
            if (param != null && param.length > 1) {
                String startTime = param[0];
                String endTime = param[1];
                cmdStr += startTime + endTime;
            }
        } else if (cmdtype.getIndex() == CommandType.CHANGE_TEMPERATURE_UNIT.getIndex()) {
            //转换温度单位，param[0]为0或者1，0摄氏度，1华氏度
            int iUnit = 0;
            if (param != null && param.length > 0) {
                String strUnit = param[0];
                try {
                    iUnit = Integer.parseInt(strUnit);
                } catch (Exception e) {
                    AppContext.logError("温度单位错误！", e);
                }
            }
            cmdStr += int2DecStr(iUnit);
        }

        //填充到固定位数
        while ((cmdStr.length() < 40)) {
            cmdStr += "FF";//要补充到20个字节
        }

        //计算校验字
        byte[] array = hexStringToBytes(cmdStr.replace("YY", ""));
        byte checkNum = array[0];
        for (int i = 1; i < 19; i++)
            checkNum += array[i];//计算校验字
        // The placeholder pair does not parse as a hex digit pair, and the byte it yields at index
        // 1 is overwritten here, giving "554C000006" plus fifteen "FF".
        array = hexStringToBytes(cmdStr);
        array[1] = checkNum;
        cmdStr = byteToHexString(array);
        Log.w("cmdStr..." + cmdStr);
        return cmdStr;
    }

    public String byteToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF drops sign extension, so byte -1 prints as "FF" rather than eight
            // digits; single-digit values get a leading 0.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }

        return sb.toString();
    }

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexString
     * @return byte[]
     */
    public byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets the lowercase output of int2DecStr parse; the length is halved and
        // rounded down, so an odd trailing character is ignored.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String int2DecStr(int n) {
        // toHexString gives lowercase digits with no padding, e.g. 10 becomes "a" and then "0a"; a
        // negative number gives eight digits.
        String hex = Integer.toHexString(n);
        int len = hex.length();
        if (len % 2 != 0) {
            hex = "0" + hex;
        }
        return hex;
    }

    public int decStr2Int(String dec) {
        return Integer.parseInt(dec, 16);
    }

    //数据包解析
    public void OnRecvData(byte[] value) {
        String valueStr = byteToHexString(value);
        if (!valueStr.startsWith("55") || value.length != 20)
            return;

        //校验
        byte checkNum = 0;
        for (int i = 0; i < 20; i++) {
            if (i != 1)
                checkNum += value[i];
        }
        if (!(checkNum == value[1]))
            return;

        // Byte 4 is the command type, using the CommandType numbers; in the hex string byte n sits
        // at characters 2n and 2n+1, which is how the offsets below map to bytes.
        switch (value[4]) {
            case 18: {
                mCallbacks.onRecvPackageConfirm();//收到了包确认
            }
            break;
            case 7: {//收到了传感器数据
                // Volume is the big-endian 16-bit value in bytes 5–6 and temperature is byte 7;
                // gesture and power are bytes 11 and 12, and the unit is byte 14 read as a signed
                // byte.
                int watervolume = decStr2Int(valueStr.substring(10, 14));
                int watertemperature = decStr2Int(valueStr.substring(14, 16));
                // Combines signed bytes 8, 9 and 10 with weights 256, 16 and 1: bytes 0, 1, 2 give
                // 18.
                int cupstatus = value[8] * 16 * 16 + value[9] * 16 + value[10];
                int gesture = decStr2Int(valueStr.substring(22, 24));
                int powerstatus = decStr2Int(valueStr.substring(24, 26));
                int temperatureUnit = value[14];
                mCallbacks.OnRecvSensorReport(watervolume, watertemperature, cupstatus, gesture, powerstatus,
                        temperatureUnit);
            }
            break;
            case 2: {
                //水量记录上传完毕
                mCallbacks.OnDrinkHistroyUploadEnd();
            }
            break;
            case 3: {
                //收到水量记录
                int watervolume = decStr2Int(valueStr.substring(10, 14));

                // Year spans bytes 7–8 and month byte 9 is shifted to Calendar's 0-based months;
                // an hour, minute or second out of range becomes 0.
                int year = decStr2Int(valueStr.substring(14, 18));
                int month = decStr2Int(valueStr.substring(18, 20)) - 1;
                int day = decStr2Int(valueStr.substring(20, 22));
                int hour = decStr2Int(valueStr.substring(22, 24));
                if (hour > 23)
                    hour = 0;//防止出错
                int minute = decStr2Int(valueStr.substring(24, 26));
                if (minute > 59)
                    minute = 0;//防止出错
                int second = decStr2Int(valueStr.substring(26, 28));
                if (second > 59)
                    second = 0;//防止出错
                // set keeps the millisecond field of the current instant, and a lenient Calendar
                // rolls an out-of-range day or month over into the next field.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day, hour, minute, second);
                mCallbacks.OnRecvDrinkHistory(watervolume, cal.getTime());
            }
            break;
            case 5: {//设备请求同步时间
                mCallbacks.OnRecvCupSyncClockRequest();
            }
            break;
            case 4: {
                //设备上传当前时间
                int year = decStr2Int(valueStr.substring(10, 14));
                int month = decStr2Int(valueStr.substring(14, 16)) - 1;

                int day = decStr2Int(valueStr.substring(16, 18));
                int hour = decStr2Int(valueStr.substring(18, 20));
                int minute = decStr2Int(valueStr.substring(22, 24));
                int second = decStr2Int(valueStr.substring(26, 28));
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day, hour, minute, second);
                mCallbacks.OnRecvCupClock(cal.getTime());//保存水杯时间
            }
            break;
            case 15: {
                //杯子状态回复
                int temperature = decStr2Int(valueStr.substring(10, 12));
                int gyroscope = decStr2Int(valueStr.substring(12, 14));
                int power = decStr2Int(valueStr.substring(14, 16));
                int gesture = decStr2Int(valueStr.substring(16, 18));
                mCallbacks.OnRecvCupHardwareStatus(temperature, gyroscope, power, gesture);
            }
            break;
            case 17:
                //debug命令
                mCallbacks.onRecvDebugInfo("");
                break;
            case 34: {
                //开发者SID，转换成ascii码
                String sid = valueStr.substring(10, valueStr.length() - 6);
                sid = hexToAscii(sid);
                mCallbacks.onRecvHardwareSID(sid);
            }
            break;
            case 9: {
                //通知APP资源更新，参数为资源Id
                int resId = decStr2Int(valueStr.substring(10, 12));
                mCallbacks.onRecvUpdateResourceRequest(resId);
            }
            break;

            case 12: {
                //返回资源对应的软硬件版本号
                int uResId = decStr2Int(valueStr.substring(10, 14));
                int uSoftId = decStr2Int(valueStr.substring(14, 16));
                int uHardId = decStr2Int(valueStr.substring(16, 18));
                mCallbacks.onRecvResourceVersion(uResId, uSoftId, uHardId);
            }
            break;
            default:
                break;
        }
    }

    public String hexToAscii(String hexStr) {
        // Expects an even-length hex string, and each pair becomes one char from 0 to 255; with an
        // odd length the last charAt call throws.
        int n = hexStr.length();
        StringBuilder sb = new StringBuilder(n / 2);
        for (int i = 0; i < n; i += 2) {
            char a = hexStr.charAt(i);
            char b = hexStr.charAt(i + 1);
            char c = (char) ((hexToInt(a) << 4) | hexToInt(b));
            sb.append(c);
        }
        return sb.toString();
    }

    private static int hexToInt(char ch) {
        if ('a' <= ch && ch <= 'f') { return ch - 'a' + 10; }
        if ('A' <= ch && ch <= 'F') { return ch - 'A' + 10; }
        if ('0' <= ch && ch <= '9') { return ch - '0'; }
        throw new IllegalArgumentException(String.valueOf(ch));
    }
}
