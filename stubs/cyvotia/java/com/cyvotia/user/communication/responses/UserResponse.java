// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.communication.responses;

public class UserResponse {
    public final String id, email, firstName, lastName;
    public final boolean consent, anonymous;

    public UserResponse(String id, String email, String firstName, String lastName, boolean consent, boolean anonymous) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.consent = consent;
        this.anonymous = anonymous;
    }
}
