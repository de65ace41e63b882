/*
 * Reads SIM subscription details through reflection on SubscriptionManager and TelephonyManager,
 * and can switch mobile data for one slot. querySimInfo turns each active subscription into a
 * SimInfo holding slot index, ICCID, subscription id, default-data flag and ready state.
 * getDefaultDataSubId supplies the default-data comparison. setDataEnabled uses querySimInfo to
 * map a slot to its subscription id before calling a reflective setter.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.mellator.user.bean.SimInfo;

import com.quamedex.bases.utils.DFLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SimCardUtil {
    private static final String TAG = "SimCardUtil";

    // 查询sim卡信息
    public static List<SimInfo> querySimInfo(Context context) {
        // Stays null below API 22, when the active list is null, or when reflection fails before
        // the list is built. An exception inside the loop returns the SIMs collected so far.
        List<SimInfo> simInfo = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Class<?> clz = Class.forName("android.telephony.SubscriptionManager");
                Method fromMethod = clz.getDeclaredMethod("from", Context.class);
                fromMethod.setAccessible(true);
                // from is static, so it is invoked with a null receiver.
                Object subscriptionManager = fromMethod.invoke(null, context);
                Method getActiveSubscriptionInfoList = clz.getDeclaredMethod("getActiveSubscriptionInfoList");
                getActiveSubscriptionInfoList.setAccessible(true);
                // The unchecked cast takes the result as a List of objects, and each element's
                // accessors are then looked up on its own runtime class.
                List<Object> subscriptionInfoList = (List<Object>) getActiveSubscriptionInfoList.invoke(subscriptionManager);
                DFLog.d(TAG, "subscriptionInfoList size %s", subscriptionInfoList);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (subscriptionInfoList != null) {
                    simInfo = new ArrayList<>();
                    for (int index = 0; index < subscriptionInfoList.size(); index++) {
                        Object subscriptionInfo = subscriptionInfoList.get(index);

                        Method getSimSlotIndex = subscriptionInfo.getClass().getDeclaredMethod("getSimSlotIndex");
                        getSimSlotIndex.setAccessible(true);
                        int simSlotIndex = (int) getSimSlotIndex.invoke(subscriptionInfo);

                        Method getIccId = subscriptionInfo.getClass().getDeclaredMethod("getIccId");
                        getIccId.setAccessible(true);
                        String iccid = (String) getIccId.invoke(subscriptionInfo);

                        Method getSubscriptionId = subscriptionInfo.getClass().getDeclaredMethod("getSubscriptionId");
                        getSubscriptionId.setAccessible(true);
                        int subscriptionId = (int) getSubscriptionId.invoke(subscriptionInfo);

                        // The Integer result is unboxed for the comparison. The lookup returns -1
                        // when it fails, and it runs again for each subscription.
                        boolean isDataDefault =  subscriptionId == getDefaultDataSubId(context);

                        boolean isOpen = false;
                        // From API 26 a slot counts as open when getSimState reports
                        // SIM_STATE_READY. Below that the reflective isSimStandby is used, and if
                        // that method is absent the exception ends the whole query.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Method getSimState = TelephonyManager.class.getMethod("getSimState", int.class);
                            getSimState.setAccessible(true);
                            isOpen = (int) getSimState.invoke(telephonyManager,simSlotIndex) == TelephonyManager.SIM_STATE_READY;
                        } else {
                            Method isSimStandby = TelephonyManager.class.getMethod("isSimStandby", int.class);
                            isSimStandby.setAccessible(true);
                            isOpen = (boolean) isSimStandby.invoke(telephonyManager,simSlotIndex);
                        }
                        SimInfo simCardInfo = new SimInfo(iccid,simSlotIndex, isDataDefault);
                        simCardInfo.setOpen(isOpen);
                        // Open state and subscription id are set after construction;
                        // setDataEnabled later relies on the subscription id.
                        simCardInfo.setSubscriptionId(subscriptionId);
                        simInfo.add(simCardInfo);
                    }
                }
                DFLog.d(TAG, "querySimInfo: %s", simInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return simInfo;

    }

    // 设置data状态
    public static void setDataEnabled(boolean enabled, Context ctx,int slotId) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Looks up the per-subscription setter on the runtime TelephonyManager class. A
            // missing method throws NoSuchMethodException, and nothing is changed.
            Method setDataEnabledMethod = telephonyManager.getClass().getDeclaredMethod("setDataEnabled", int.class, boolean.class);
            if (null != setDataEnabledMethod) {
                // The hidden method takes the subscription id of the SIM in that slot.
                for (SimInfo sim : querySimInfo(ctx)) {
                    // Every SIM in the requested slot is switched. A null result from querySimInfo
                    // makes the loop throw, the catch swallows it, and data state stays unchanged.
                    if (sim.getSimSlotIndex() == slotId) {
                        setDataEnabledMethod.invoke(telephonyManager, sim.getSubscriptionId(), enabled);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Integer getDefaultDataSubId(Context context) {
        // -1 is returned when every lookup fails.
        Integer defaultSubId = -1;
        try {
            Class<?> clz = Class.forName("android.telephony.SubscriptionManager");
            Method fromMethod = clz.getDeclaredMethod("from", Context.class);
            fromMethod.setAccessible(true);
            Object subscriptionManager = fromMethod.invoke(null, context);
            // Method names are tried in the order getDefaultDataSubId,
            // getDefaultDataSubscriptionId, getDefaultDataPhoneId, each only after the previous
            // lookup threw NoSuchMethodException. Other failures at any level keep -1.
            Method subId = subscriptionManager.getClass().getMethod("getDefaultDataSubId");
            if (subId != null) {
                defaultSubId = (Integer) subId.invoke(subscriptionManager);
            }
        } catch (NoSuchMethodException noSuchMethodException) {
            // 旧方法不存在时依次尝试其他方法名
            try {
                // Each fallback builds the manager again because the one from the failed attempt
                // is out of scope here.
                Class<?> clz = Class.forName("android.telephony.SubscriptionManager");
                Method fromMethod = clz.getDeclaredMethod("from", Context.class);
                fromMethod.setAccessible(true);
                Object subscriptionManager = fromMethod.invoke(null, context);
                Method subId = subscriptionManager.getClass().getMethod("getDefaultDataSubscriptionId");
                if (subId != null) {
                    defaultSubId = (Integer) subId.invoke(subscriptionManager);
                }
            } catch (NoSuchMethodException secondNoSuchMethod) {
                try {
                    Class<?> clz = Class.forName("android.telephony.SubscriptionManager");
                    Method fromMethod = clz.getDeclaredMethod("from", Context.class);
                    fromMethod.setAccessible(true);
                    Object subscriptionManager = fromMethod.invoke(null, context);
                    Method subId = subscriptionManager.getClass().getMethod("getDefaultDataPhoneId");
                    if (subId != null) {
                        defaultSubId = (Integer) subId.invoke(subscriptionManager);
                        DFLog.d(TAG, "" + subId.invoke(subscriptionManager));
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException thirdException) {
                    // Failures at this level print the first NoSuchMethodException, not the one
                    // just caught.
                    noSuchMethodException.printStackTrace();
                } catch (Exception thirdException) {
                    noSuchMethodException.printStackTrace();
                }
            } catch (IllegalAccessException | InvocationTargetException secondException) {
                noSuchMethodException.printStackTrace();
            } catch (Exception secondException) {
                noSuchMethodException.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultSubId;
    }

}
