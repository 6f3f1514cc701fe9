/*
 * Response envelope for a chat-permission check: a succ string, a MoErrorModel and a
 * ChatPermission payload holding an int chat and a String im. Unset fields stay null or 0.
 */
package com.peldatro.moran.processor.model;

public class MoCheckChatPermissionOutputInfo {
    private String succ;
    private MoErrorModel error;
    private ChatPermission data;
    
    public String getSucc() {
        return succ;
    }
    
    public void setSucc(String succ) {
        this.succ = succ;
    }
    
    public MoErrorModel getError() {
        return error;
    }
    
    public void setError(MoErrorModel error) {
        this.error = error;
    }

    public ChatPermission getData() {
        return data;
    }

    public void setData(ChatPermission data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing MoCheckChatPermissionOutputInfo.
     */
    public static class ChatPermission{
    	private int chat;
    	private String im;
    	
    	public int getChat() {
			return chat;
		}
		public void setChat(int chat) {
			this.chat = chat;
		}
		public String getIm() {
			return im;
		}
		public void setIm(String im) {
			this.im = im;
		}
    }
}
