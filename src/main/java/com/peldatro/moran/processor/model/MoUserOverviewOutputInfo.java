/*
 * Response envelope for a user's profile overview, pairing a succ string and MoErrorModel with an
 * OverviewData payload. OverviewData holds the user's nickname, sex and image, plus eight int
 * counters covering dating entries and related people. Every counter reads 0 and every string null
 * until set, so a zero cannot tell a real zero from a value that never arrived.
 */
package com.peldatro.moran.processor.model;

public class MoUserOverviewOutputInfo {
    private String succ;
    private MoErrorModel error;
    private OverviewData data;
    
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
    public OverviewData getData() {
        return data;
    }
    public void setData(OverviewData data) {
        this.data = data;
    }
    
    /**
     * Non-static inner class, so constructing it with new needs an enclosing
     * MoUserOverviewOutputInfo.
     */
    public class OverviewData {
        private String nickname;
        /**
         * Kept as an int, like userSex in MoChatModel; this class gives no meaning to its values.
         */
        private int sex;
        private String image;
        /**
         * The dating counters published_dating, applied_dating and followed_dating are plain ints
         * with no range checks, so any value set is returned unchanged.
         */
        private int published_dating;
        private int applied_dating;
        private int followed_dating;
        /**
         * The person counters followed_person, dated_person and invited_person, and fans below,
         * follow the same rule: ints, 0 until set.
         */
        private int followed_person;
        private int dated_person;
        private int invited_person;
        /**
         * The last field of OverviewData; the class has no other members beyond these accessors.
         */
        private int fans;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getPublished_dating() {
            return published_dating;
        }

        public void setPublished_dating(int published_dating) {
            this.published_dating = published_dating;
        }

        public int getApplied_dating() {
            return applied_dating;
        }

        public void setApplied_dating(int applied_dating) {
            this.applied_dating = applied_dating;
        }

        public int getFollowed_dating() {
            return followed_dating;
        }

        public void setFollowed_dating(int followed_dating) {
            this.followed_dating = followed_dating;
        }

        public int getFollowed_person() {
            return followed_person;
        }

        public void setFollowed_person(int followed_person) {
            this.followed_person = followed_person;
        }

        public int getDated_person() {
            return dated_person;
        }

        public void setDated_person(int dated_person) {
            this.dated_person = dated_person;
        }

        public int getInvited_person() {
            return invited_person;
        }

        public void setInvited_person(int invited_person) {
            this.invited_person = invited_person;
        }

        public int getFans() {
            return fans;
        }

        public void setFans(int fans) {
            this.fans = fans;
        }

       
    }
}
