/*
 * Response envelope for a user's comment summary, pairing a succ string and MoErrorModel with a
 * UserCommentInfo. The payload holds two int counters and a list of strings.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

public class MoUserCommentsOutputInfo {
    private String succ;
    private MoErrorModel error;
    private UserCommentInfo data;
    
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

    public UserCommentInfo getData() {
        return data;
    }

    public void setData(UserCommentInfo data) {
        this.data = data;
    }
    
    /**
     * Non-static inner class; it needs an enclosing MoUserCommentsOutputInfo instance to be
     * constructed with new.
     */
    public class UserCommentInfo {
        /**
         * Both ints read 0 until set.
         */
        private int broke_times;
        private int real_image;
        /**
         * The field is named content, but it is reached only through getTags and setTags, so
         * field-name mapping uses "content".
         */
        private List<String> content;

        public int getBroke_times() {
            return broke_times;
        }

        public void setBroke_times(int broke_times) {
            this.broke_times = broke_times;
        }

        public int getReal_image() {
            return real_image;
        }

        public void setReal_image(int real_image) {
            this.real_image = real_image;
        }

        public List<String> getTags() {
            return content;
        }

        public void setTags(List<String> tags) {
            this.content = tags;
        }
    }
}
