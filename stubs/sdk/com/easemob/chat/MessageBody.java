/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the body of a chat message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
