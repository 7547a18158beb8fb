/*
 * Models one person's drinking-water profile and day. From sex, age, weight and sport frequency it
 * derives a recommended daily intake in ml, scores one day's actual intake and drink count against
 * it, and combines several days' scores into one figure. The constructor does not set drinkTimes
 * and drinkDayAmount, which stay 0 until their setters are called, so they must be set before
 * dayDrinkAccess is used.
 */
package com.garvetia.waterever.utils;

import java.util.List;

/**
 * 个人饮水资料
 * 性别 年龄 身高 体重 运动频率 喝水次数 当日总摄水量  ===》当天饮水达标度
 * 多天饮水达标加权取值  ===》多天总体饮水达标度
 */

public class PSDP {
    /**
     * Compared against "F" only: any other value counts as male, and null throws when the
     * recommended amount is computed.
     */
    private String sex;//F M
    private int age;
    private float height;
    private float weight;
    /**
     * Values of 2 and above raise the recommendation, values below 1 lower it, and 1 leaves it
     * unchanged.
     */
    private int sportFreq;//0 1 2
    private int drinkTimes;//喝水的次数 决定了有无碎片水的摄入
    private int drinkDayAmount;//个人今日摄水量(需要读水表 水table)

    public PSDP(String sex, int age, float height, float weight, int sportFreq) {
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.sportFreq = sportFreq;
    }

    //计算个人推荐饮水量 根据性别 年龄 体重 运动频率得出标准值
    public int getStdDrinkAmount() {
        int stdDrinkAmount;
        if (this.age < 18) {//未成年
            // Example: a 40 kg boy with sportFreq 1 gets 1500 + 20 * 20 = 1900 ml.
            stdDrinkAmount = (int)(1500 + 20 * (this.weight - 20));
            if (this.sportFreq >= 2) {
                stdDrinkAmount += 200;
            } else if(this.sportFreq < 1) {
                stdDrinkAmount -= 200;
            }
            //男孩摄水量默认就多 而女孩则相对少点
            if (this.sex.equals("F")) {
                stdDrinkAmount -= 200;
            }
        }

        else if (this.age >= 18 && this.age <= 64) {//成人推荐量
            // Example: a 60 kg adult gets 60 / 0.024, about 2500 ml. With sportFreq 2 that becomes
            // about 2900, and about 2500 for a woman. The int cast drops any fraction.
            stdDrinkAmount = (int)(this.weight / 0.024);
            if (this.sportFreq >= 2) {
                stdDrinkAmount += 400;
            }else if(this.sportFreq < 1) {
                stdDrinkAmount -= 400;
            }
            if (this.sex.equals("F")) {
                stdDrinkAmount -= 400;
            }
        }
        else {//老人
            stdDrinkAmount = (int)(this.weight / 0.024 - 500);
            if (this.sportFreq >= 2) {
                stdDrinkAmount += 200;
            }else if(this.sportFreq < 1) {
                stdDrinkAmount -= 200;
            }
            if (this.sex.equals("F")) {
                stdDrinkAmount -= 200;
            }
        }
        return stdDrinkAmount; //ml为单位
    }

    //计算当日（根据摄水量 喝水次数判断）成人饮水达标（相符）度
    public int dayDrinkAccess() {
        int score;
        // The standard is recomputed on each call, so setter changes to the profile take effect at
        // once.
        int stdAmount = getStdDrinkAmount();//标准摄水量
        //个人当日实际的摄水量比推荐量还多的情况
        if (drinkDayAmount > stdAmount) {
            //超出标准量 不多不少达标（相符） 最好 ===》多出量和少饮量就是饮水不“正常”的表现
            score = (stdAmount -(drinkDayAmount - stdAmount))*60/stdAmount + drinkTimes * 40 / 8;//分别权重喝水次数和不正常饮水量（水量标准差）
        } else {
            //未达标相符程度则为比例值 实际摄水量和推荐摄水量的比
            score = drinkDayAmount*60/stdAmount + drinkTimes * 40 / 8;
        }
        return score;
    }

    //计算多天整体饮水达标程度（饮水相符度）
    public static int multiDayDrinkAccess(List<PSDP> days) {
        // Example: day scores of 80, 90 and 100 average 90 and deviate by 10, 0 and 10. The mean
        // deviation is 20 / 3 = 6, so the result is 84. An empty list throws ArithmeticException
        // at the first division.
        int[] dayAccess = new int[days.size()];
        int dayAccessAverage = 0;
        int[] dayVariance = new int[days.size()];
        int dayVarianceAverage = 0;

        //求日达标度的平均值
        for (int i = 0; i < days.size(); i++) {
            dayAccess[i] = days.get(i).dayDrinkAccess();
            dayAccessAverage += dayAccess[i];
        }
        dayAccessAverage = dayAccessAverage/dayAccess.length;
        //求各日达标度与平均值之差的平均值
        for (int i = 0; i < dayAccess.length; i++) {
            dayVariance[i] = Math.abs(dayAccess[i] - dayAccessAverage);
            dayVarianceAverage += dayVariance[i];
        }
        // The mean deviation: the more the days spread around their mean, the lower the result.
        dayVarianceAverage = dayVarianceAverage / dayVariance.length;
        return dayAccessAverage - dayVarianceAverage;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getSportFreq() {
        return sportFreq;
    }

    public void setSportFreq(int sportFreq) {
        this.sportFreq = sportFreq;
    }

    public int getDrinkTimes() {
        return drinkTimes;
    }

    public void setDrinkTimes(int drinkTimes) {
        this.drinkTimes = drinkTimes;
    }

    public int getDrinkDayAmount() {
        return drinkDayAmount;
    }

    public void setDrinkDayAmount(int drinkDayAmount) {
        this.drinkDayAmount = drinkDayAmount;
    }

}
