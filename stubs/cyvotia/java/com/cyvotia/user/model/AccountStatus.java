// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.model;

public class AccountStatus {
    public enum ConsentStatus { Accept, Decline }

    public enum CredentialsType { Email, Anonymous }

    public enum EmailVerificationStatus { Verified, NotVerified }

    private final ConsentStatus mConsentStatus;
    private final CredentialsType mCredentialsType;
    private final EmailVerificationStatus mEmailVerificationStatus;

    AccountStatus(ConsentStatus consentStatus, CredentialsType credentialsType, EmailVerificationStatus emailVerificationStatus) {
        mConsentStatus = consentStatus;
        mCredentialsType = credentialsType;
        mEmailVerificationStatus = emailVerificationStatus;
    }

    public ConsentStatus getCopilotAnalysisConsentStatus() {
        return mConsentStatus;
    }

    public CredentialsType getCredentialsType() {
        return mCredentialsType;
    }

    public EmailVerificationStatus getEmailVerificationStatus() {
        return mEmailVerificationStatus;
    }
}
