/*
 * Counts reconnect attempts in one shared atomic counter and turns that count into a waiting time
 * that grows in steps up to 1200.
 */
package com.oblatix.push.sdk.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class DelayTime {
    //前3次尝试时，每次尝试增加的等待时间
    private static final int INCREASE_IN_ONE_TIME = 10;

    //达到此尝试次数之后，等待时间为60
    private static final int TIMES_TO_FIVE_MIN = 6;

    //达到此尝试次数之后，等待时间为180
    private static final int TIMES_TO_TEN_MIN = 10;

    //达到此尝试次数之后，等待时间为600（30次及以上为1200）
    private static final int TIMES_TO_TWENTY_MIN = 20;
    //尝试次数
    private AtomicInteger times = new AtomicInteger(0);
    /**
     * Every static method acts on this single instance, so all callers share one attempt count.
     */
    private static final DelayTime delayTime = new DelayTime();

    public static void setTimes(int i) {
        delayTime.times.set(i);
    }

    public static int getTimes() {
        return delayTime.times.get();
    }

    public static void increase() {
        delayTime.times.incrementAndGet();
    }

    /**
     * 当前重连所需要的等待时间：前3次为尝试次数乘以10，之后按尝试次数分级增加，最大为1200
     * @return 等待时间
     */
    public static int getWaitingTime() {
        // The default of 30 remains only for counts 4 and 5, which neither branch below covers.
        int waitingTime = 30;
        int time = delayTime.times.get();
        Logger.d("haha", "getWaitingTime time:"+time);
        // A count of 2 gives 20, 7 gives 60, 15 gives 180, 25 gives 600, and 30 or more gives
        // 1200. A count of 0, or a negative count set through setTimes, gives 0 or less.
        if (time <= 3) {
            waitingTime = time * INCREASE_IN_ONE_TIME;
        } else if (time >= TIMES_TO_FIVE_MIN) {
            if (time < TIMES_TO_TEN_MIN) {
                waitingTime = 60;
            } else if (time < TIMES_TO_TWENTY_MIN) {
                waitingTime = 180;
            } else if (time <30){
                waitingTime = 600;
            } else{
                waitingTime = 1200;
            }
        }

        return waitingTime;
    }
}
