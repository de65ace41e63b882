package cn.mellator.user.account;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface IRule {

    /**
     * 获取要绑定的服务，标准为需要获取meta-data数据（版本信息）
     * @param context 上下文
     * @return 服务intent
     */
    Intent getTargetServiceIntent(Context context);

    /**
     * 需要强制拿指定服务时
     * @param context context
     * @param index  -- 0 为第一个 依次递增
     */
    Intent getTargetServiceIntent(Context context,int index);

    /**
     * 获取所有解析到的intent list
     */
    List<Intent> getAllServiceIntent(Context context);

}
