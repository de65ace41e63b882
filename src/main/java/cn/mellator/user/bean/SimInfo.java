/*
 * Describes one SIM card: its ICCID, slot index and whether it is the default data slot. Card
 * type, data-on flag and subscription id are filled later through setters. transformJson sends
 * only the first three, in the server's cardSlot/iccid/use shape. toString includes all six fields
 * for logging.
 */
package cn.mellator.user.bean;

import com.quamedex.bases.utils.DFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sim卡信息
 */
public class SimInfo {
    private static final String TAG = "SimInfo";

    /***
     * {
     *         "cardSlot" : 0,
     *         "iccid" : "ADDJFADHFADN",
     *         "use" : 0, // 0为默认卡槽 1为非默认卡槽
     *     }
     */
    public SimInfo(String iccId, int simSlotIndex, boolean isSimDefaultData) {
        // cardType, isOpen and subscriptionId are not set here and keep their defaults (null,
        // false, 0) until their setters run.
        this.iccId = iccId;
        this.simSlotIndex = simSlotIndex;
        this.isSimDefaultData = isSimDefaultData;
    }

    /**
     * 转换成json
     *
     * @return JSONObject
     */
    public JSONObject transformJson() {
        // Starts as null so that the catch branch can hand back null. Callers must check the
        // result before using it.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("iccid", iccId);
            jsonObject.put("cardSlot", simSlotIndex);
            // The flag is inverted to match the sample above: a default slot (true) becomes use 0,
            // and a non-default slot (false) becomes 1.
            jsonObject.put("use", isSimDefaultData ? 0 : 1);
        } catch (JSONException e) {
            DFLog.e(TAG, e, "transformJson");
            // On a JSONException the partly filled object is dropped and the error is logged.
            return null;
        }
        return jsonObject;
    }

    /**
     * 唯一id
     */
    private String iccId;

    /**
     * 卡槽
     */
    private int simSlotIndex;

    /**
     * 是否为默认卡槽 true为默认，false为非默认
     */
    private boolean isSimDefaultData;

    /**
     * 卡类型
     */

    private String cardType;

    /**
     * 是否开启打开数据
     */
    private boolean isOpen;

    /**
     * 订阅id
     */

    private int subscriptionId;

    public String getIccId() {
        return iccId;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public String toString() {
        // Every value, even the int and boolean fields, is wrapped in single quotes.
        return "SimInfo{" +
                "iccId='" + iccId + '\'' +
                ", simSlotIndex='" + simSlotIndex + '\'' +
                ", isSimDefaultData='" + isSimDefaultData + '\'' +
                ", cardType='" + cardType + '\'' +
                ", isOpen='" + isOpen + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                '}';
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public void setSimSlotIndex(int simSlotIndex) {
        this.simSlotIndex = simSlotIndex;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isSimDefaultData() {
        return isSimDefaultData;
    }

    public void setSimDefaultData(boolean simDefaultData) {
        isSimDefaultData = simDefaultData;
    }
}
