/*
 * Keeps one account store per region, holding the current token and user in memory and persisting
 * each as JSON both to a file and to shared preferences. The constructor loads both from their
 * files and wipes everything through clear if either fails to parse. The getters fall back to the
 * file and then to the preferences copy when the in-memory value is null, so data lost in one
 * place can be recovered from the other. Clearing a token writes a fresh empty token stamped with
 * the current time instead of removing it.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.text.TextUtils;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.util.FileUtils;
import cn.mellator.user.util.LocalData;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.SpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 按区域单例, 负责管理用户登录后的账号基本信息
 * <br>
 */
public class UserMgr implements IUser {
    private static final String TAG = "UserMgr";
    /**
     * Cache keyed by region value, guarded by the class lock that get takes, so each region has
     * exactly one instance per process.
     */
    private static final HashMap<Integer, UserMgr> userMap = new HashMap<>();
    private final Object tokenObject = new Object();
    private Context mContext;
    private LocalData mLocalData;
    private volatile Token mTokenBean;
    private volatile UserBean mUserBean;

    /**
     * The first caller's context is kept for that region; later calls with another context get the
     * existing instance back unchanged.
     */
    public static synchronized UserMgr get(Context context, @Region int region) {
        UserMgr userMgr = userMap.get(region);
        if (userMgr == null) {
            userMgr = new UserMgr(context, region);
            userMap.put(region, userMgr);
        }
        return userMgr;
    }

    private UserMgr(Context context, @Region int region) {
        mContext = context;
        // LocalData supplies the region-specific file paths and preference keys; true selects the
        // overseas set.
        mLocalData = new LocalData(region == Region.OVERSEAS);
        String localTokenText = FileUtils.readFileByPath(mLocalData.getTokenFile(mContext).getAbsolutePath());
        String localUserText = FileUtils.readFileByPath(mLocalData.getUserFile(mContext).getAbsolutePath());
        try {
            if (!TextUtils.isEmpty(localTokenText)) {
                mTokenBean = Token.json2Bean(new JSONObject(localTokenText));
            }
            if (!TextUtils.isEmpty(localUserText)) {
                mUserBean = UserBean.json2Bean(new JSONObject(localUserText));
            }
        } catch (Exception e) {
            DFLog.e(TAG, e, TAG);
            // A parse failure in either file resets both token and user, so a corrupt token file
            // also discards a readable user.
            clear();
        }
    }

    @Override
    public void saveTokenBean(Token tokenBean) {
        // tokenObject serializes token writes with the lazy reload in getTokenBean, so a reload
        // cannot interleave with a save.
        synchronized (tokenObject) {
            mTokenBean = tokenBean;
            if (mTokenBean != null) {
                JSONObject json = mTokenBean.convert2Json();
                // If convert2Json yields null, the field is updated but nothing is persisted, so
                // the stored copy keeps its old content.
                if (json != null) {
                    FileUtils.writeDataToFile(mLocalData.getTokenFile(mContext).getAbsolutePath(), json.toString(), false);
                    //保存一份到sp
                    SpUtils.putString(mContext, mLocalData.getTokenSpKey(), json.toString());
                    DFLog.d(TAG, "save token finish %s", mTokenBean);
                }
            } else {
                // A null token is stored as an empty Token carrying only the current time, so the
                // file and preference stay present.
                try {
                    String json = new Token().setTokenTime(System.currentTimeMillis()).convert2Json().toString();
                    FileUtils.writeDataToFile(mLocalData.getTokenFile(mContext).getAbsolutePath(), json, false);
                    SpUtils.putString(mContext, mLocalData.getTokenSpKey(), json);
                    DFLog.d(TAG, "clear token finish");
                } catch (Exception e) {
                    DFLog.e(TAG, e, "clear token bean exception");
                    // If building that default fails, the file is deleted and the preference set
                    // to null instead.
                    FileUtils.deleteFile(mLocalData.getTokenFile(mContext).getAbsolutePath());
                    SpUtils.putString(mContext, mLocalData.getTokenSpKey(), null);
                }
            }
        }
    }

    @Override
    public void checkTokenValid() {
        //do nothing
    }

    @Override
    public Token getTokenBean() {
        synchronized (tokenObject) {
            if (mTokenBean == null) {
                //如果sd卡的token被删除了，尝试从备用地址读取
                String localTokenText = FileUtils.readFileByPath(mLocalData.getTokenFile(mContext).getAbsolutePath());
                if (TextUtils.isEmpty(localTokenText)) {
                    DFLog.e(TAG, "read token by sdcard is empty");
                    localTokenText = SpUtils.getString(mContext, mLocalData.getTokenSpKey(), null);
                }
                try {
                    if (!TextUtils.isEmpty(localTokenText)) {
                        // A corrupt copy is only logged, so the method returns null and retries
                        // the read on the next call.
                        mTokenBean = Token.json2Bean(new JSONObject(localTokenText));
                    } else {
                        DFLog.e(TAG, "token is empty");
                    }
                } catch (Exception e) {
                    DFLog.e(TAG, e, "getTokenBean");
                }
            }
        }
        // Read outside the lock; the volatile field gives the latest assigned value.
        return mTokenBean;
    }

    @Override
    public void saveUser(UserBean userBean) {
        // Unlike saveTokenBean, this takes no lock, and a null user removes both copies rather
        // than writing a default.
        mUserBean = userBean;
        if (mUserBean != null) {
            JSONObject json = mUserBean.convert2Json();
            if (json != null) {
                FileUtils.writeDataToFile(mLocalData.getUserFile(mContext).getAbsolutePath(), json.toString(), false);
                //保存一份到sp
                SpUtils.putString(mContext, mLocalData.getUserSpKey(), json.toString());
                DFLog.d(TAG, "save user finish %s", mUserBean);
            }
        } else {
            FileUtils.deleteFile(mLocalData.getUserFile(mContext).getAbsolutePath());
            SpUtils.putString(mContext, mLocalData.getUserSpKey(), null);
            DFLog.d(TAG, "clear user finish");
        }
    }

    @Override
    public UserBean getUser() {
        // No lock guards this reload, so two concurrent first calls may both parse and assign.
        if (mUserBean == null) {
            //如果sd卡的user被删除了，尝试从备用地址读取
            String localUserText = FileUtils.readFileByPath(mLocalData.getUserFile(mContext).getAbsolutePath());
            if (TextUtils.isEmpty(localUserText)) {
                DFLog.e(TAG, "read user by sdcard is empty");
                localUserText = SpUtils.getString(mContext, mLocalData.getUserSpKey(), null);
            }
            try {
                if (!TextUtils.isEmpty(localUserText)) {
                    mUserBean = UserBean.json2Bean(new JSONObject(localUserText));
                } else {
                    DFLog.e(TAG, "user is empty");
                }
            } catch (Exception e) {
                DFLog.e(TAG, e, "getUser");
            }
        }
        return mUserBean;
    }

    @Override
    public void clear() {
        DFLog.e(TAG, "clear account");
        // Memory is cleared first, so the next getTokenBean call reloads the default token written
        // below.
        mTokenBean = null;
        mUserBean = null;
        FileUtils.deleteFile(mLocalData.getUserFile(mContext).getAbsolutePath());
        SpUtils.putString(mContext, mLocalData.getUserSpKey(), null);
        //存一份默认值
        try {
            String json = new Token().setTokenTime(System.currentTimeMillis()).convert2Json().toString();
            FileUtils.writeDataToFile(mLocalData.getTokenFile(mContext).getAbsolutePath(), json, false);
            SpUtils.putString(mContext, mLocalData.getTokenSpKey(), json);
            DFLog.e(TAG, "clear account finish");
        } catch (Exception e) {
            DFLog.e(TAG, e, "clear");
            FileUtils.deleteFile(mLocalData.getTokenFile(mContext).getAbsolutePath());
        }
    }
}
