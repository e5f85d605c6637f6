package com.melvirex.lite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.melvirex.lite.model.BindInfo;
import com.melvirex.lite.model.ClickInfo;
import com.melvirex.lite.model.DelTagsInfo;
import com.melvirex.lite.model.ListTagsInfo;
import com.melvirex.lite.model.MessageInfo;
import com.melvirex.lite.model.SetTagsInfo;
import com.melvirex.lite.model.UnbindInfo;

import java.util.List;

/**
 * Turns each push callback into a broadcast limited to this app's package. Each action uses its
 * own extra key, so receivers must read the key that matches the action.
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
    /**
     * 绑定请求的结果回调，记录日志后将结果广播出去。
     *
     * @param errorCode 绑定接口返回值
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // String concatenation renders any null argument as the text "null", so the log line is
        // always built.
        String responseString = "errorCode: " + errorCode
                + "; appId: " + appid
                + "; userId: " + userId
                + "; channelId: " + channelId
                + "; requestId: " + requestId;
        Log.e("onBind", responseString);
        Intent intent = new Intent();
        intent.setAction("com.melvirex.lite.action.BIND");
        // setPackage keeps the broadcast inside this app's package.
        intent.setPackage(context.getPackageName());
        // The payload is Serializable through PushPayload, so every field it holds must also be
        // serializable for the extra to be written.
        intent.putExtra("bind", new BindInfo(errorCode, appid, userId, channelId, requestId));
        context.sendBroadcast(intent);
    }

    /**
     * 接收透传消息的函数，将消息广播出去。
     *
     * @param context       上下文
     * @param message       推送的消息
     * @param customContent 自定义内容
     */
    @Override
    public void onMessage(Context context, String message, String customContent) {
        Intent intent = new Intent();
        intent.setAction("com.melvirex.lite.action.MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", new MessageInfo(message, customContent));
        context.sendBroadcast(intent);
    }

    /**
     * 接收通知点击的函数，将点击信息广播出去。
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {
        // title, description and customContent go into the payload unchanged, nulls included.
        Intent intent = new Intent();
        intent.setAction("com.melvirex.lite.action.CLICK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("click", new ClickInfo(title, description, customContent));
        context.sendBroadcast(intent);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context     上下文
     * @param errorCode   错误码
     * @param successTags 设置成功的tag
     * @param failTags    设置失败的tag
     * @param requestId   请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        Intent intent = new Intent();
        intent.setAction("com.melvirex.lite.action.SETTAG");
        intent.setPackage(context.getPackageName());
        // List itself is not Serializable. The broadcast carries the tag lists only when the
        // concrete list objects passed in are serializable.
        intent.putExtra("settags", new SetTagsInfo(errorCode, successTags, failTags, requestId));
        context.sendBroadcast(intent);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context     上下文
     * @param errorCode   错误码
     * @param successTags 成功删除的tag
     * @param failTags    删除失败的tag
     * @param requestId   请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        Intent intent = new Intent();
        intent.setAction("com.melvirex.lite.action.DELTAG");
        intent.setPackage(context.getPackageName());
        intent.putExtra("deltags", new DelTagsInfo(errorCode, successTags, failTags, requestId));
        context.sendBroadcast(intent);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      返回的tag列表
     * @param requestId 请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        Intent intent = new Intent();
        intent.setAction("com.melvirex.lite.action.LISTTAG");
        intent.setPackage(context.getPackageName());
        // tags is placed in the payload as received; an empty or null list goes out unchanged.
        intent.putExtra("listtags", new ListTagsInfo(errorCode, tags, requestId));
        context.sendBroadcast(intent);
    }

    /**
     * unBind() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param requestId 请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Intent intent = new Intent();
        intent.setAction("com.melvirex.lite.action.UNBIND");
        intent.setPackage(context.getPackageName());
        intent.putExtra("unbind", new UnbindInfo(errorCode, requestId));
        context.sendBroadcast(intent);
    }
}
