// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.model;

public class UserMeModel {
    private final UserDetails mUser;
    private final AccountStatus mAccountStatus;

    UserMeModel(UserDetails user, AccountStatus accountStatus) {
        mUser = user;
        mAccountStatus = accountStatus;
    }

    public UserDetails getUser() {
        return mUser;
    }

    public AccountStatus getAccountStatus() {
        return mAccountStatus;
    }

    public static class UserDetails {
        private final String mId;
        private final String mEmail;
        private final UserInfo mUserInfo;

        UserDetails(String id, String email, UserInfo userInfo) {
            mId = id;
            mEmail = email;
            mUserInfo = userInfo;
        }

        public String getID() {
            return mId;
        }

        /** Null for an anonymous user. */
        public String getEmail() {
            return mEmail;
        }

        public UserInfo getUserInfo() {
            return mUserInfo;
        }
    }
}
