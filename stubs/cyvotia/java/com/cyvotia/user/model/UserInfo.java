// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.model;

public class UserInfo {
    private final String mFirstName;
    private final String mLastName;

    public UserInfo(String firstName, String lastName) {
        mFirstName = firstName;
        mLastName = lastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }
}
