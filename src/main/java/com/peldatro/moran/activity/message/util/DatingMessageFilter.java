/*
 * Rewrites the title and subtitle of a MoNotificationModel in place for the dating event types 201
 * to 208. The text is built from the model's nickname, and for type 201 also from its extra. Any
 * other type leaves the model unchanged.
 */
package com.peldatro.moran.activity.message.util;

import android.content.Context;

import com.peldatro.moran.processor.model.MoNotificationModel;

/**
 * 约会消息转换为notification
 */
public class DatingMessageFilter {
    public static void doFilter(final MoNotificationModel model, Context context) {
        switch (model.getType()) {
            case 201:
                // The extra is appended directly with no separator. An extra of "A1" gives 报名管理A1,
                // and a null extra yields the text null through Java string concatenation.
                // NotificationFilter handles this type differently: it first replaces an empty
                // extra and then adds "--".
                model.setTitle("报名管理" + model.getExtra());
                model.setSubTitle(model.getNickName() + "报名了你的邀约");
                break;
            case 202:
                model.setTitle(model.getNickName());
                model.setSubTitle("已通过了你的报名申请");
                break;
            case 203:
                model.setTitle("最新回复的邀约");
                model.setSubTitle(model.getNickName() + "回复了你的邀约");
                break;
            case 204:
                model.setTitle("双方都心动");
                model.setSubTitle("恭喜您" + model.getNickName() + "也对您心动了");
                break;
            case 205:
                model.setTitle(model.getNickName());
                model.setSubTitle("邀请您参加Ta的邀约");
                break;
            case 206:
                model.setTitle(model.getNickName());
                model.setSubTitle("已接受您的邀约邀请");
                break;
            case 207:
                model.setTitle(model.getNickName());
                model.setSubTitle("您有个参与的邀约已完成，去评价下本次见面吧");
                break;
            case 208:
                model.setTitle(model.getNickName());
                model.setSubTitle("对你进行了评价，去看下评价内容吧");
                break;
        }
    }

}
