// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls. No
// verification mail is ever sent, so every account reports NotVerified.
package com.cyvotia.user.model;

import com.cyvotia.user.communication.responses.UserResponse;

public class UserModelFactory {
    public UserMeModel createUser(UserResponse response) {
        AccountStatus status = new AccountStatus(
                response.consent ? AccountStatus.ConsentStatus.Accept : AccountStatus.ConsentStatus.Decline,
                response.anonymous ? AccountStatus.CredentialsType.Anonymous : AccountStatus.CredentialsType.Email,
                AccountStatus.EmailVerificationStatus.NotVerified);
        return new UserMeModel(new UserMeModel.UserDetails(response.id, response.email,
                new UserInfo(response.firstName, response.lastName)), status);
    }
}
