package cn.mellator.user.account.client;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 意图过滤器规则判断
 * <br>
 */
public interface IRule {

    /**
     * 获取服务端意图
     *
     * @param context 上下文
     * @return 服务端意图
     */
    Intent getTargetServiceIntent(Context context);

    Intent getTargetServiceIntent(Context context, int which);

    /**
     * 获取服务端意图
     *
     * @param context 上下文
     * @return 服务端意图
     */
    List<Intent> getAllServiceIntent(Context context);

    IRule excludePackages(List<String> packageName);

}
