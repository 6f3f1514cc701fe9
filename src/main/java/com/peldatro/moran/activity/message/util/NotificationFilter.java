/*
 * Fills in the account, title and subtitle of a MoNotificationModel in place, based on its numeric
 * type. The account is set on every call from the "account" preference, and an empty extra is
 * replaced before the switch, so the type cases below see the filled-in value. Types 101 to 110
 * take their text from string resources, and types 201 to 208 build inline text from the nickname
 * and extra. Any other type keeps whatever title and subtitle it already had. The 201 to 208
 * wording here differs from DatingMessageFilter for the same codes.
 */
package com.peldatro.moran.activity.message.util;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.R;
import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.model.MoNotificationModel;

public class NotificationFilter {
    public static void doFilter(final MoNotificationModel model, Context context) {
        // An empty string is stored when no account preference exists, so the account is never
        // left null by this call.
        String account = PreferenceUtil.getPreference("account", "");
        model.setAccount(account);
        // TextUtils.isEmpty treats both null and "" as empty. Either one becomes the literal
        // "extra", so case 201 then produces the title 报名管理--extra rather than 报名管理--null.
        if (TextUtils.isEmpty(model.getExtra())) {
            model.setExtra("extra");
        }
        // Types 101 to 110 are system-style notices. Most of them use the assistant string as the
        // title, while 106 to 109 put the sender's nickname in the title or subtitle. Switching on
        // an int means a type missing from this list falls through with no default branch.
        switch (model.getType()) {
            case 101:
                model.setTitle(context.getResources().getString(R.string.assistant));
                model.setSubTitle(context.getResources().getString(R.string.welcome_info));
                break;
            case 102:
                model.setTitle(context.getResources().getString(R.string.assistant));
                model.setSubTitle(context.getResources().getString(R.string.invite_no_access));
                break;
            case 103:
                model.setTitle(context.getResources().getString(R.string.assistant));
                model.setSubTitle(context.getResources().getString(R.string.invite_no_accept));
                break;
            case 104:
                model.setTitle(context.getResources().getString(R.string.assistant));
                model.setSubTitle(context.getResources().getString(R.string.invite_head_illegal));
                break;
            case 105:
                model.setTitle(context.getResources().getString(R.string.assistant));
                model.setSubTitle(context.getResources().getString(R.string.invite_head_punish));
                break;
            case 106:
                model.setTitle(context.getResources().getString(R.string.recent_visit));
                // The subtitle is the nickname concatenated directly with the resource text, with
                // no separator, so any spacing has to come from the resource itself.
                model.setSubTitle(model.getNickName() + context.getResources().getString(R.string.browser_profile));
                break;
            case 107:
                model.setTitle(model.getNickName());
                model.setSubTitle(context.getResources().getString(R.string.new_invite_publish));
                break;
            case 108:
                model.setTitle(model.getNickName());
                model.setSubTitle(context.getResources().getString(R.string.new_invite_follow));
                break;
            case 109:
                model.setTitle(model.getNickName());
                model.setSubTitle(context.getResources().getString(R.string.new_register_friend_welcome));
                break;
            case 110:
                model.setTitle(context.getResources().getString(R.string.assistant));
                model.setSubTitle(context.getResources().getString(R.string.rec_user_for_date));
                break;

            case 201:
                // At this point the extra is never empty, because of the replacement above.
                model.setTitle("报名管理--"+model.getExtra());
                model.setSubTitle(model.getNickName() + "报名了你的邀约");
                break;
            case 202:
                model.setTitle("报名成功");
                model.setSubTitle(model.getNickName() + "已接受了你的报名");
                break;
            case 203:
                model.setTitle(model.getNickName());
                // The nickname appears in both the title and the subtitle for this type.
                model.setSubTitle(model.getNickName() + "回复了您的邀约");
                break;
            case 204:
                model.setTitle("怦然心动");
                model.setSubTitle("恭喜你" + model.getNickName() + "也对你心动了");
                break;
            case 205:
                model.setTitle(model.getNickName());
                model.setSubTitle("邀请你参加Ta的邀约");
                break;
            case 206:
                model.setTitle(model.getNickName());
                model.setSubTitle("已接受你的邀约邀请");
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
