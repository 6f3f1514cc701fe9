/*
 * Holds shared string keys for an account-removed flag, the new-friends and group list items, and
 * message attributes marking voice or video calls.
 */
package com.peldatro.moran.activity.message;

public class Constant {

    public static final String ACCOUNT_REMOVED = "account_removed";


    // 新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";


    //消息的属性
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
