/*
 * Wraps the Copilot SDK's account, consent and device-association requests, and its analytics
 * reporting, behind static methods. Each request method wraps the caller's listener with
 * getOptimizedRequestListener, which logs the outcome and reposts it to the main thread. Several
 * success paths then chain a fetchUser call that refreshes the shared DATA state: the user model,
 * the logged-in and anonymous flags, and usage-data consent. Optional static "constant" listeners,
 * set once, are notified alongside the per-call listener for anonymous sign-up and user fetch.
 * Logout and account deletion register a fresh anonymous user before reporting back, and a consent
 * update that needs re-login retries through logout, anonymous sign-up and silent login. The
 * nested Event class turns UI and device occurrences into analytics events tagged with the current
 * screen name, while the last connected device's ID, firmware and model are kept in preferences
 * for later association.
 */
package com.LORVETRO.YOtm2.AppTools.copilot;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.DeviceInfoAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.GetInfoFailCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.NavigateToLoginCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.NavigateToSignupCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.NumBlackVideoAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.NumConnectionFailuresAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.NumUnableToTestAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.OnBtnShareClickedAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.OnCheckboxCheckedCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.SetLanguageCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.ThingConnectionFailedCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.ThingDisconnectedCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.ThingNotFoundCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.UsageDataCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents.YOScoreCustomAnalyticsEvent;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.analytics.predifined.ConsumableUsageAnalyticsEvent;
import com.cyvotia.analytics.predifined.ErrorAnalyticsEvent;
import com.cyvotia.analytics.predifined.OnBoardingEndedAnalyticsEvent;
import com.cyvotia.analytics.predifined.OnBoardingStartedAnalyticsEvent;
import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.analytics.predifined.TapConnectDeviceAnalyticsEvent;
import com.cyvotia.analytics.predifined.TapMenuAnalyticsEvent;
import com.cyvotia.analytics.predifined.TapMenuItemAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingConnectedAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingDiscoveredAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingInfoAnalyticsEvent;
import com.cyvotia.authentication.model.enums.ElevateAnonymousUserError;
import com.cyvotia.authentication.model.enums.LoginError;
import com.cyvotia.authentication.model.enums.LoginSilentlyError;
import com.cyvotia.authentication.model.enums.LogoutError;
import com.cyvotia.authentication.model.enums.ResetPasswordError;
import com.cyvotia.authentication.model.enums.SendVerificationEmailError;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.authentication.model.enums.SignupError;
import com.cyvotia.authentication.model.enums.UpdateUserConsentError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.enums.AssociateThingError;
import com.cyvotia.user.model.AccountStatus;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.DeleteUserError;
import com.cyvotia.user.model.enums.FetchMeError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so every caller shares the same listeners, the same connection flag
 * and the same DATA object.
 */
public class CopilotManager {
    private static final String TAG = "CopilotManager";
    /**
     * Shared application singleton used here for the application context, the current and previous
     * fragments, and string preferences.
     */
    private static final GlobalVarClass GVC = GlobalVarClass.getInstance();
    /**
     * Session state shared with the rest of the app; the request callbacks below write its
     * isLoggedIn, isAnonymousUser and userMeModel fields and its local usage-data flag.
     */
    public static final CopilotData DATA = GVC.copilotData;

    static {
        // Registers this class's log tag with FBLog once, when the class is first initialized.
        FBLog.addTagsToFile(TAG);
    }

    /**
     * Turns on Firebase Analytics collection, then hands the SDK a list holding a single
     * Firebase-backed event provider; the other methods here reach the SDK through
     * Copilot.getInstance().
     */
    public static void setupCopilot(Application applicationInstance) {
        FBLog.i(TAG, "setupCopilot");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(GVC.getApplicationContext());
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        List<EventLogProvider> eventsProviders = new ArrayList<>(1);
        FirebaseAnalyticsEventLogProvider firebaseAnalytics = new FirebaseAnalyticsEventLogProvider(applicationInstance);
        eventsProviders.add(firebaseAnalytics);

        // The provider list is built before this call so that the SDK receives it at setup time.
        Copilot.setup(applicationInstance, eventsProviders);
    }

    /**
     * Sends the local usage-data choice as the analysis consent at sign-up, so a new account
     * starts with whatever the user picked before registering.
     */
    public static void signUpUser(String email, String password, String firstName, String lastName, RequestListener<Void, SignupError> requestListener, RequestListener<UserMeModel, FetchMeError> fetchUserConstantListener) {
        FBLog.i(TAG, "Call signUpUser: " + email);
        requestListener = getOptimizedRequestListener("signUpUser", requestListener); // cannot use the parameter directly, the inner class needs an effectively final variable
        RequestListener<Void, SignupError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.Auth.signup().withCopilotAnalysisConsent(DATA.getLocalUsageDataEnabled()).withEmailPassword(email, password, firstName, lastName).build().execute(new RequestListener<Void, SignupError>() {
            @Override
            public void success(Void response) {
                // Here fetchUserConstantListener is this method's parameter, not the static field
                // of the same name; it becomes fetchUser's per-call listener. The null argument
                // means consent is neither pulled from nor pushed to the server.
                fetchUser(null, fetchUserConstantListener);
                finalRequestListener.success(response);
            }

            @Override
            public void error(SignupError error) {
                finalRequestListener.error(error);
            }
        });
    }

    /**
     * Optional app-wide listener told about every anonymous sign-up result, in addition to the
     * per-call listener; null means nobody is listening.
     */
    private static RequestListener<Void, SignupAnonymouslyError> SignupAnonymouslyConstantListener;

    public static void setSignupAnonymouslyConstantListener(RequestListener<Void, SignupAnonymouslyError> listener) {
        SignupAnonymouslyConstantListener = listener;
    }

    /**
     * Passes a null command name to the wrapper, so only the explicit log lines below record the
     * outcome.
     */
    public static void signUpAnonymousUser(RequestListener<Void, SignupAnonymouslyError> requestListener, RequestListener<UserMeModel, FetchMeError> fetchUserConstantListener) {
        FBLog.i(TAG, "Call signUpAnonymousUser");
        RequestListener<Void, SignupAnonymouslyError> finalRequestListener = getOptimizedRequestListener(null, requestListener);
        Copilot.getInstance().Manage.CopilotConnect.Auth.signup().withCopilotAnalysisConsent(DATA.getLocalUsageDataEnabled()).anonymously().build().execute(new RequestListener<Void, SignupAnonymouslyError>() {
            @Override
            public void success(Void response) {
                FBLog.i(TAG, "signUpAnonymousUser success");
                // An anonymous account is not counted as logged in; isLoggedIn only becomes true
                // after an email login.
                DATA.isLoggedIn = false;
                DATA.isAnonymousUser = true;
                fetchUser(null, fetchUserConstantListener);
                // The constant listener is wrapped as well, so it also runs on the main thread;
                // its own command name is null, so it adds no log line.
                if (SignupAnonymouslyConstantListener != null)
                    getOptimizedRequestListener(null, SignupAnonymouslyConstantListener).success(response);

                finalRequestListener.success(response);
            }

            @Override
            public void error(SignupAnonymouslyError error) {
                FBLog.i(TAG, "signUpAnonymousUser error: " + error + ": " + error.getDebugMessage());
                // Only the anonymous flag is cleared on failure; isLoggedIn keeps whatever value
                // it already had.
                DATA.isAnonymousUser = false;
                if (SignupAnonymouslyConstantListener != null)
                    getOptimizedRequestListener(null, SignupAnonymouslyConstantListener).error(error);

                finalRequestListener.error(error);
            }
        });
    }

    /**
     * Converts the current anonymous account into an email account, then refreshes the user
     * through fetchUser so that DATA reflects the new credentials.
     */
    public static void elevateAnonymousUser(String email, String password, String firstName, String lastName, RequestListener<Void, ElevateAnonymousUserError> requestListener, RequestListener<UserMeModel, FetchMeError> fetchUserConstantListener) {
        FBLog.i(TAG, "Call elevateAnonymousUser");
        requestListener = getOptimizedRequestListener("elevateAnonymousUser", requestListener); // cannot use the parameter directly, the inner class needs an effectively final variable
        RequestListener<Void, ElevateAnonymousUserError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.User.elevateAnonymousUser().withEmailPassword(email, password, firstName, lastName).build().execute(new RequestListener<Void, ElevateAnonymousUserError>() {
            @Override
            public void success(Void response) {
                fetchUser(null, fetchUserConstantListener);
                finalRequestListener.success(response);
            }

            @Override
            public void error(ElevateAnonymousUserError error) {
                finalRequestListener.error(error);
            }
        });
    }

    /**
     * App-wide listener told about every fetchUser result, success or error, in addition to the
     * per-call listener. Note that methods such as signUpUser take a parameter with this same
     * name, which is a separate, per-call listener.
     */
    private static RequestListener<UserMeModel, FetchMeError> fetchUserConstantListener;

    public static void setFetchUserConstantListener(RequestListener<UserMeModel, FetchMeError> listener) {
        fetchUserConstantListener = listener;
    }

    /**
     * Example: with true and a remote consent of Accept, the local flag becomes true; with false,
     * the local value is pushed to the server instead and is reported as usageData in the log line
     * below.
     */
    public static void fetchUser(Boolean updateLocalUsageDataVarByRemote, RequestListener<UserMeModel, FetchMeError> requestListener) { //updateLocalUsageDataVarByRemote = true -->update local var by remote; false -->update remote var by local; null -->no update
        FBLog.i(TAG, "Call fetchUser");
        requestListener = getOptimizedRequestListener(null, requestListener);
        RequestListener<UserMeModel, FetchMeError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.User.fetchMe().build().execute(new RequestListener<UserMeModel, FetchMeError>() {
            @Override
            public void success(UserMeModel response) {
                DATA.setUserMeModel(response);
                // Any consent status other than Accept, including a missing or declined one,
                // counts as usage data disabled.
                boolean usageData = false;
                if (response.getAccountStatus().getCopilotAnalysisConsentStatus() == AccountStatus.ConsentStatus.Accept)
                    usageData = true;

                if (updateLocalUsageDataVarByRemote != null) {
                    if (updateLocalUsageDataVarByRemote) {
                        FBLog.i(TAG, "UsageData: updating local var by remote");
                        DATA.setLocalUsageDataEnabled(usageData);
                    } else {
                        FBLog.i(TAG, "UsageData: updating remote var by local");
                        // The server update runs on its own, and its outcome is not waited for
                        // before the listeners below are called.
                        enableEventsSending(DATA.getLocalUsageDataEnabled(), null);
                        // Keeps the logged value in line with the local choice that was just sent,
                        // rather than with the stale remote value.
                        usageData = DATA.getLocalUsageDataEnabled();
                    }
                }

                // any user without email credentials is treated as anonymous
                boolean isAnonymous = response.getAccountStatus().getCredentialsType() != AccountStatus.CredentialsType.Email;

                // An account whose credentials type is anything other than Email gets marked
                // anonymous and not logged in, whatever flags earlier calls set.
                if (isAnonymous) {
                    FBLog.i(TAG, "fetchUser anonymous success: RequiresRelogin");
                    DATA.isLoggedIn = false;
                    DATA.isAnonymousUser = true;
                    DATA.userMeModel = response;
                }


                // The constant listener hears success for every fetched user, anonymous or not,
                // while the caller below gets an error for anonymous users.
                if (fetchUserConstantListener != null)
                    getOptimizedRequestListener(null, fetchUserConstantListener).success(response);

                // Anonymous users are reported to the per-call listener as RequiresRelogin, even
                // though the fetch itself succeeded; logoutUser and deleteUser depend on this
                // error path still completing their flow.
                if (isAnonymous)
                    finalRequestListener.error(FetchMeError.RequiresRelogin);
                else {
                    FBLog.i(TAG, "fetchUser success (usageData=" + usageData + ") " + response.getUser().getEmail());
                    finalRequestListener.success(response);
                }
            }

            @Override
            public void error(FetchMeError error) {
                // A fetch error reaches both the constant listener and the per-call listener, in
                // that order, each posted to the main thread.
                FBLog.i(TAG, "fetchUser error: " + error + ": " + error.getDebugMessage());
                if (fetchUserConstantListener != null)
                    getOptimizedRequestListener(null, fetchUserConstantListener).error(error);

                finalRequestListener.error(error);
            }
        });
    }

    /**
     * Checks the SDK's token provider before sending any request; when no silent login is
     * possible, the caller gets RequiresRelogin without any network call.
     */
    public static void silentLogin(RequestListener<Void, LoginSilentlyError> requestListener) {
        FBLog.i(TAG, "Call silentLogin");
        requestListener = getOptimizedRequestListener("silentLogin", requestListener);
        RequestListener<Void, LoginSilentlyError> finalRequestListener = requestListener;
        if (Copilot.getInstance().Manage.CopilotConnect.getAuthTokenProvider().canLoginSilently() == false) {
            // Goes through the wrapper, so even this immediate failure is logged and delivered on
            // the main thread, not on the calling thread.
            finalRequestListener.error(LoginSilentlyError.RequiresRelogin);
            return;
        }
        Copilot.getInstance().Manage.CopilotConnect.Auth.login().silently().build().execute(new RequestListener<Void, LoginSilentlyError>() {
            @Override
            public void success(Void response) {
                finalRequestListener.success(response);
            }

            @Override
            public void error(LoginSilentlyError error) {
                finalRequestListener.error(error);
            }
        });
    }

    /**
     * The email is stored in DATA only after a successful login, and
     * updateLocalUsageDataVarByRemote picks the consent sync direction for the fetch that follows.
     */
    public static void loginUser(final String email, String password, final boolean updateLocalUsageDataVarByRemote, RequestListener<Void, LoginError> requestListener, RequestListener<UserMeModel, FetchMeError> fetchUserConstantListener) {
        FBLog.i(TAG, "Call loginUser: " + email);
        requestListener = getOptimizedRequestListener("loginUser", requestListener); // cannot use the parameter directly, the inner class needs an effectively final variable
        RequestListener<Void, LoginError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.Auth.login().withEmailPassword(email, password).build().execute(
                new RequestListener<Void, LoginError>() {
                    @Override
                    public void success(Void response) {
                        // Starts the fetch before the flags below are set. If the fetched account
                        // turns out not to use email credentials, the fetch callback later resets
                        // the flags to anonymous.
                        fetchUser(updateLocalUsageDataVarByRemote, fetchUserConstantListener);
                        DATA.isLoggedIn = true;
                        DATA.isAnonymousUser = false;
                        DATA.userEmail = email;

                        finalRequestListener.success(response);
                    }

                    @Override
                    public void error(LoginError error) {
                        finalRequestListener.error(error);
                    }
                });
    }

    /**
     * After a server logout, registers a new anonymous user and reports the logout as successful
     * once that chain ends. The caller gets an error only when the logout request itself fails.
     */
    public static void logoutUser(RequestListener<Void, LogoutError> requestListener) {
        FBLog.i(TAG, "Call logoutUser");
        requestListener = getOptimizedRequestListener("logoutUser", requestListener);
        RequestListener<Void, LogoutError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.Auth.logout().build().execute(new RequestListener<Void, LogoutError>() {
            @Override
            public void success(Void logoutUserResponse) {
                DATA.isLoggedIn = false;
                DATA.isAnonymousUser = false;

                // A successful anonymous sign-up says nothing to the caller; fetchUser, which it
                // starts, reports through the second listener instead. If the sign-up fails, no
                // fetch is started, so the first listener reports in its place.
                signUpAnonymousUser(new RequestListener<Void, SignupAnonymouslyError>() {
                    @Override
                    public void success(Void response) {

                    }

                    @Override
                    public void error(SignupAnonymouslyError error) {
                        // A failed anonymous re-registration still counts as a successful logout
                        // for the caller.
                        finalRequestListener.success(logoutUserResponse);
                    }
                }, new RequestListener<UserMeModel, FetchMeError>() {
                    @Override
                    public void success(UserMeModel response) {
                        // The user fetched after an anonymous sign-up is reported by fetchUser as
                        // a RequiresRelogin error, so both branches of this listener end the
                        // logout as a success.
                        finalRequestListener.success(logoutUserResponse);
                    }

                    @Override
                    public void error(FetchMeError error) {
                        finalRequestListener.success(logoutUserResponse);
                    }
                });
            }

            @Override
            public void error(LogoutError error) {
                finalRequestListener.error(error);
            }
        });
    }

    /**
     * The wrapper is handed straight to the SDK, so the result is only logged and reposted to the
     * main thread, with no change to DATA.
     */
    public static void sendVerificationLink(RequestListener<Void, SendVerificationEmailError> requestListener) {
        FBLog.i(TAG, "Call sendVerificationLink");
        requestListener = getOptimizedRequestListener("sendVerificationLink", requestListener);
        RequestListener<Void, SendVerificationEmailError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.User.sendVerificationEmail().build().execute(finalRequestListener);
    }

    /**
     * Same pass-through pattern as sendVerificationLink; the email is sent as given, without any
     * check.
     */
    public static void resetPassword(String email, RequestListener<Void, ResetPasswordError> requestListener) {
        FBLog.i(TAG, "Call resetPassword");
        requestListener = getOptimizedRequestListener("resetPassword", requestListener);
        RequestListener<Void, ResetPasswordError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.User.resetPassword(email).build().execute(finalRequestListener);
    }

    /**
     * Uses the device details saved by the setters below. Each one is the empty string if it was
     * never saved.
     */
    public static void AssociateNewThing(RequestListener<ThingModel, AssociateThingError> requestListener) {
        AssociateNewThing(getLastConnectedThingID(), getLatestConnectedFirmware(), getLatestConnectedModel(), requestListener);
    }

    /**
     * Every request from this method is logged with its raw arguments, and the SDK result goes to
     * the caller unchanged apart from logging and the main-thread repost.
     */
    public static void AssociateNewThing(String physicalId, String firmware, String model, RequestListener<ThingModel, AssociateThingError> requestListener) {
        FBLog.i(TAG, "Call AssociateNewThing: physicalId=\"" + physicalId + "\", firmware=" + firmware + ", model=" + model);
        requestListener = getOptimizedRequestListener("AssociateNewThing", requestListener);
        Copilot.getInstance().Manage.CopilotConnect.Thing.associateThing(physicalId, firmware, model).build().execute(requestListener);
    }

    /**
     * Updates the server-side analysis consent and, only on success, the local flag. A
     * RequiresRelogin error starts a recovery chain that retries the whole call once a session
     * exists again.
     */
    public static void enableEventsSending(boolean enable, RequestListener<Void, UpdateUserConsentError> requestListener) {
        // Example: enable=false gives the command name "enableEventsSending(false)", which shows
        // up in the wrapper's success and error logs.
        String cmdName = "enableEventsSending(" + enable + ")";
        FBLog.i(TAG, "Call " + cmdName);
        RequestListener<Void, UpdateUserConsentError> finalRequestListener = getOptimizedRequestListener(cmdName, requestListener);
        Copilot.getInstance().Manage.CopilotConnect.User.updateMe().withCopilotAnalysisConsent(enable).build().execute(new RequestListener<Void, UpdateUserConsentError>() {
            @Override
            public void success(Void response) {
                // The local flag follows the server only after the update is confirmed, so a
                // failed call leaves the local choice as it was.
                DATA.setLocalUsageDataEnabled(enable);
                finalRequestListener.success(response);
            }

            @Override
            public void error(UpdateUserConsentError error) {
                // Errors other than RequiresRelogin go straight to the caller with no retry.
                if (error != UpdateUserConsentError.RequiresRelogin) {
                    finalRequestListener.error(error);
                    return;
                }

                /*
                relogin:
                log out, then register as anonymous and retry.
                if anonymous registration fails: try silent login and retry on success
                 */
                logoutUser(new RequestListener<Void, LogoutError>() {
                    // Kept on the listener instance, because error() below reuses success() and
                    // needs to know that the logout did not go through.
                    private boolean logoutFailed = false;

                    @Override
                    public void success(Void response) {
                        // logoutUser already registered a new anonymous user after a server logout
                        if (!logoutFailed && DATA.isAnonymousUser) {
                            // The retry passes the original, unwrapped listener; the recursive
                            // call wraps it again, so the caller is not wrapped twice.
                            enableEventsSending(enable, requestListener);
                            return;
                        }
                        // Reached when the logout failed, or when logoutUser's own anonymous
                        // sign-up failed; the sign-up is tried again here with no fetch listener.
                        signUpAnonymousUser(new RequestListener<Void, SignupAnonymouslyError>() {
                            @Override
                            public void success(Void response) {
                                enableEventsSending(enable, requestListener);
                            }

                            @Override
                            public void error(SignupAnonymouslyError error) {
                                // As a last resort, restores the earlier session silently; only if
                                // that fails too does the caller get RequiresRelogin.
                                silentLogin(new RequestListener<Void, LoginSilentlyError>() {
                                    @Override
                                    public void success(Void response) {
                                        enableEventsSending(enable, requestListener);
                                    }

                                    @Override
                                    public void error(LoginSilentlyError error) {
                                        finalRequestListener.error(UpdateUserConsentError.RequiresRelogin);
                                    }
                                });
                            }
                        }, null);
                    }

                    @Override
                    public void error(LogoutError error) {
                        // Set before calling success so that the stale DATA.isAnonymousUser value
                        // from before the failed logout cannot skip the sign-up attempt.
                        logoutFailed = true;
                        success(null); //try to continue
                    }
                });
            }
        });
        // The analytics event is logged right after the request is sent, before its result is
        // known, so it reflects the requested value and not the confirmed one.
        Event.usageData(enable);
    }

    /**
     * Follows the same flow as logoutUser: after the account is deleted, an anonymous user is
     * registered, and the deletion is reported as successful however that sign-up and fetch end.
     */
    public static void deleteUser(RequestListener<Void, DeleteUserError> requestListener) {
        FBLog.i(TAG, "Call deleteUser");
        requestListener = getOptimizedRequestListener("deleteUser", requestListener);
        RequestListener<Void, DeleteUserError> finalRequestListener = requestListener;
        Copilot.getInstance().Manage.CopilotConnect.User.deleteMe().build().execute(new RequestListener<Void, DeleteUserError>() {
            @Override
            public void success(Void deleteUserResponse) {
                DATA.isLoggedIn = false;
                DATA.isAnonymousUser = false;

                // Sign-up success stays silent here because the fetch it starts reports through
                // the second listener. That fetch gives RequiresRelogin for anonymous users, which
                // still ends in success.
                signUpAnonymousUser(new RequestListener<Void, SignupAnonymouslyError>() {
                    @Override
                    public void success(Void response) {

                    }

                    @Override
                    public void error(SignupAnonymouslyError error) {
                        finalRequestListener.success(deleteUserResponse);
                    }
                }, new RequestListener<UserMeModel, FetchMeError>() {
                    @Override
                    public void success(UserMeModel response) {
                        finalRequestListener.success(deleteUserResponse);
                    }

                    @Override
                    public void error(FetchMeError error) {
                        finalRequestListener.success(deleteUserResponse);
                    }
                });
            }

            @Override
            public void error(DeleteUserError error) {
                finalRequestListener.error(error);
            }
        });
    }

    // wraps a listener: logs the result and delivers it on the main thread
    public static <T, S> RequestListener<T, S> getOptimizedRequestListener(String cmdName, RequestListener<T, S> requestListener) {
        // Every call builds a new wrapper. The response or error is captured and posted to the
        // main looper, so the wrapped listener never runs on the SDK callback thread.
        return new RequestListener<T, S>() {
            @Override
            public void success(final T response) { // call listener from main thread to allow interactions with UI
                // A null or empty command name suppresses the log line but not the delivery.
                if (cmdName != null && !cmdName.isEmpty())
                    FBLog.i(TAG, cmdName + " success");

                if (requestListener == null) // the wrapped listener may be absent (e.g. an unset constant listener)
                    return;

                // Posting means the wrapped listener runs later, after the current callback
                // returns, even when this code is already on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        requestListener.success(response);
                    }
                });
            }

            @Override
            public void error(final S error) { // call listener from main thread to allow interactions with UI
                // The error log needs every error type S used with a non-empty command name to
                // implement the SDK's ErrorType, since it is cast to that type for its debug
                // message.
                if (cmdName != null && !cmdName.isEmpty())
                    FBLog.i(TAG, cmdName + " error: " + error + ": " + ((com.cyvotia.core.network.networkLayer.rest.ErrorType) error).getDebugMessage());

                if (requestListener == null) // the wrapped listener may be absent (e.g. an unset constant listener)
                    return;

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        requestListener.error(error);
                    }
                });
            }
        };
    }

    /**
     * Null is stored as the empty string, so the matching getter never returns null.
     */
    public static void setLatestConnectedThingID(String thingID) {
        if (thingID == null)
            thingID = "";

        GVC.putPref("copilot_last_connected_thingID", thingID);
    }

    public static void setLatestConnectedFirmware(String firmware) {
        if (firmware == null)
            firmware = "";

        GVC.putPref("copilot_last_connected_thingFirmware", firmware);
    }

    public static void setLatestConnectedModel(String model) {
        if (model == null)
            model = "";

        GVC.putPref("copilot_last_connected_thingModel", model);
    }

    /**
     * Returns the empty string when nothing was saved, because of the default passed to
     * getStringPref.
     */
    public static String getLastConnectedThingID() {
        String thingID = GVC.getStringPref("copilot_last_connected_thingID", "");
        return thingID;
    }

    /**
     * Same empty-string default as the other getters; AssociateNewThing may therefore send empty
     * firmware.
     */
    public static String getLatestConnectedFirmware() {
        String firmware = GVC.getStringPref("copilot_last_connected_thingFirmware", "");
        return firmware;
    }

    public static String getLatestConnectedModel() {
        String model = GVC.getStringPref("copilot_last_connected_thingModel", "");
        return model;
    }

    /**
     * Set by Event.thingConnected and cleared by Event.thingDisconnected. Example: connected,
     * disconnected, disconnected sends only one disconnect event.
     */
    private static boolean isThingConnected = false;

    /**
     * Each method builds one SDK analytics event, sends it through Copilot.getInstance().Report,
     * and writes a matching log line. Most of them add the current screen name from getScreenName.
     */
    public static class Event {
        private static final String TAG = "CopilotEvent";

        static {
            FBLog.addTagsToFile(TAG);
        }

        /**
         * uses the current screen's name
         */
        public static void OnBoardingStarted(OnBoardingFlowID flowID) {
            // The screen name is read when the event is logged, from the current fragment or,
            // failing that, the previous one.
            OnBoardingStarted(flowID, getScreenName());
        }

        public static void OnBoardingStarted(OnBoardingFlowID flowID, String screenName) {
            // A null flow ID throws here, before any event is sent; the same holds for the other
            // enum-taking methods below.
            String flowID_str = flowID.toString();
            Copilot.getInstance().Report.logEvent(new OnBoardingStartedAnalyticsEvent(flowID_str, screenName));
            FBLog.i(TAG, "OnBoardingStarted: flowID=" + flowID_str);
        }

        /**
         * The enum constant's name is sent as the flow ID string, so renaming a constant changes
         * the reported value.
         */
        public enum OnBoardingFlowID {
            fromPush,
        }

        /**
         * uses the current screen's name
         */
        public static void OnBoardingEnded(OnBoardingFlowID flowID) {
            String flowID_str = flowID.toString();
            Copilot.getInstance().Report.logEvent(new OnBoardingEndedAnalyticsEvent(flowID_str, getScreenName()));
            FBLog.i(TAG, "OnBoardingEnded: flowID=" + flowID_str);
        }

        public static void tapConnectDevice() {
            Copilot.getInstance().Report.logEvent(new TapConnectDeviceAnalyticsEvent());
            FBLog.i(TAG, "tapConnectDevice");
        }

        public static void thingDiscovered() {
            thingDiscovered(null);
        }

        public static void thingDiscovered(String optionalThingId) { //optionalThingId may be null
            // A null ID is passed to the SDK event as it is.
            Copilot.getInstance().Report.logEvent(new ThingDiscoveredAnalyticsEvent(optionalThingId));
            FBLog.i(TAG, "thingDiscovered: optionalThingId=\"" + optionalThingId + "\"");
        }

        public static void thingConnected(String thingID) {
            Copilot.getInstance().Report.logEvent(new ThingConnectedAnalyticsEvent(thingID, getScreenName()));
            // Also saves the ID to preferences, where consumableUsage, thingDisconnected and the
            // no-argument AssociateNewThing later read it.
            setLatestConnectedThingID(thingID);
            FBLog.i(TAG, "thingConnected: \"" + thingID + "\"");
            isThingConnected = true;
        }

        public static void thingInfo(String thingFirmware, String thingModel, String thingID) {
            Copilot.getInstance().Report.logEvent(new ThingInfoAnalyticsEvent(thingFirmware, thingModel, thingID));
            FBLog.i(TAG, "thingInfo: " + "thingFirmware=" + thingFirmware + ", thingModel=" + thingModel + ", thingID=\"" + thingID + "\"");
        }

        public enum ConsumableType { //used by consumableUsage()
            test_slide
        }

        public static void consumableUsage(ConsumableType consumableType) {
            String consumableType_str = consumableType.toString();
            // Uses the last saved device ID rather than a parameter, so the ID is empty if no
            // device has ever connected.
            String thingID = getLastConnectedThingID();

            Copilot.getInstance().Report.logEvent(new ConsumableUsageAnalyticsEvent(getScreenName(), consumableType_str, thingID));
            FBLog.i(TAG, "consumableUsage: consumableType=" + consumableType_str + ", thingID=\"" + thingID + "\"");
        }

        /**
         * uses the current screen's name
         */
        public static void screenLoad() {
            screenLoad(getScreenName());
        }

        /**
         * Events are dropped while DATA.userMeModel is still null, which is the case until a
         * fetchUser call has succeeded.
         */
        public static void screenLoad(String screenName) {
            if (DATA.userMeModel == null) // no user fetched yet
                return;

            Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent(screenName));
            FBLog.i(TAG, "screenLoad: " + screenName);
        }

        /**
         * The constant names are sent as the menu item strings in tapMenuItem.
         */
        public enum MenuItem {
            Support,
            Setting,
            Instructions,
            ResultsArchive,
            MoreAboutYOResults,
            APathToPregnancy,
            FertilityTipsAndTools,
            ContactAnExpert,
            SexualWellness,
            SpermTriviaChallenge,
            YOStore,
            Login,
            Logout,
        }

        public static void tapMenu() {
            Copilot.getInstance().Report.logEvent(new TapMenuAnalyticsEvent(getScreenName()));
            FBLog.i(TAG, "tapMenu");
        }

        public static void tapMenuItem(MenuItem menuItem) {
            String menuItem_str = menuItem.toString();
            Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent(menuItem_str, getScreenName()));
            FBLog.i(TAG, "tapMenuItem: " + menuItem_str);
        }

        /**
         * The constant names are sent as the error type strings in errorReport.
         */
        public enum ErrorType {
            errorNoSpace,
            errorLowBattery,
            errorConnectionIssues,
            errorUnableToTest,
            errorTestFail,
            errorReported
        }

        public static void errorReport(ErrorType errorType) {
            String errorType_str = errorType.toString();
            Copilot.getInstance().Report.logEvent(new ErrorAnalyticsEvent(errorType_str, getScreenName()));
            FBLog.i(TAG, "errorReport: " + errorType_str);
        }

        /**
         * Uses the current fragment or, if that is null, the previous one. If both are null, the
         * result is the empty string.
         */
        private static String getScreenName() {
            FragGeneralScreen curFrag = GVC.getCurrentFragment();
            if (curFrag == null)
                curFrag = GVC.getPreviousFragment();

            return getScreenName(curFrag);
        }

        public static String getScreenName(FragGeneralScreen mFragGeneralScreen) {
            if (mFragGeneralScreen == null)
                return "";

            // A non-null custom name on the fragment takes precedence over the derived name.
            if (mFragGeneralScreen.CopilotCustomScreenName != null)
                return mFragGeneralScreen.CopilotCustomScreenName;

            // Drops only the first "Frag" in the fragment's name. Example: "FragResults" becomes
            // "Results".
            return mFragGeneralScreen.getName().replaceFirst("Frag", "");
        }

        public static void thingConnectionFailed(String thingID) {
            ThingConnectionFailedCustomAnalyticsEvent event = new ThingConnectionFailedCustomAnalyticsEvent(thingID, getScreenName());
            Copilot.getInstance().Report.logEvent(event);
            FBLog.i(TAG, "thingConnectionFailed: " + thingID);
        }

        public static void thingDisconnected() {
            // Only the first disconnect after a connect is reported; the flag is cleared before
            // the event is sent.
            if (isThingConnected) //prevent sending this event twice in a row
            {
                isThingConnected = false;
                // The saved ID is used because no ID is passed in; it is the one thingConnected
                // stored last.
                String thingID = getLastConnectedThingID();
                Copilot.getInstance().Report.logEvent(new ThingDisconnectedCustomAnalyticsEvent(thingID, getScreenName()));
                FBLog.i(TAG, "thingDisconnected: \"" + thingID + "\"");
            }
        }

        public static void thingNotFound() {
            Copilot.getInstance().Report.logEvent(new ThingNotFoundCustomAnalyticsEvent(getScreenName()));
            FBLog.i(TAG, "thingNotFound");
        }

        public static void getInfoFail() {
            Copilot.getInstance().Report.logEvent(new GetInfoFailCustomAnalyticsEvent(getScreenName()));
            FBLog.i(TAG, "getInfoFail");
        }

        public static void usageData(boolean enablement) {
            Copilot.getInstance().Report.logEvent(new UsageDataCustomAnalyticsEvent(enablement, getScreenName()));
            FBLog.i(TAG, "usageData: " + enablement);
        }

        public static void navigateToLogin() {
            Copilot.getInstance().Report.logEvent(new NavigateToLoginCustomAnalyticsEvent(getScreenName()));
            FBLog.i(TAG, "navigateToLogin");
        }

        public static void navigateToSignup() {
            Copilot.getInstance().Report.logEvent(new NavigateToSignupCustomAnalyticsEvent(getScreenName()));
            FBLog.i(TAG, "navigateToSignup");
        }

        public static void setLanguage(String language) {
            // The argument must not be null, because toString() is called on it before the event
            // is built.
            Copilot.getInstance().Report.logEvent(new SetLanguageCustomAnalyticsEvent(language.toString()));
            FBLog.i(TAG, "setLanguage: " + language);
        }

        public static void yoScore(int score) {
            Copilot.getInstance().Report.logEvent(new YOScoreCustomAnalyticsEvent(score));
            FBLog.i(TAG, "yoScore: " + score);
        }

        public static void onCheckBoxChecked(String index) {
            Copilot.getInstance().Report.logEvent(new OnCheckboxCheckedCustomAnalyticsEvent(index, getScreenName()));
            // getScreenName() is called a second time here, so in rare cases the logged name can
            // differ from the one sent with the event.
            FBLog.i(TAG, "onCheckBoxChecked:: screenName: " + (getScreenName()) + " index: " + index);

        }

        public static void onBtnShareClicked() {
            Copilot.getInstance().Report.logEvent(new OnBtnShareClickedAnalyticsEvent(getScreenName()));
            FBLog.i(TAG, "onBtnShareClicked");
        }

        public static void getDeviceInfo() {
            String manufacturer = Build.MANUFACTURER;
            // Sends the API level as a decimal string. Example: SDK level 33 is sent as "33".
            String OSVersion = String.valueOf(Build.VERSION.SDK_INT);
            Copilot.getInstance().Report.logEvent(new DeviceInfoAnalyticsEvent(manufacturer, OSVersion));
            FBLog.i(TAG, "getDeviceInfo:: manufacturer: " + manufacturer + " OSVersion: " + OSVersion);
        }

        /**
         * Like the two counters below, this sends the given count with no screen name.
         */
        public static void NumConnectionFailures(int numConnectionFailureVal){
            Copilot.getInstance().Report.logEvent(new NumConnectionFailuresAnalyticsEvent(numConnectionFailureVal));
            FBLog.i(TAG, "NumConnectionFailures: " + numConnectionFailureVal);
        }

        public static void numUnableToTest(int numUnableToTestVal){
            Copilot.getInstance().Report.logEvent(new NumUnableToTestAnalyticsEvent(numUnableToTestVal));
            FBLog.i(TAG, "numUnableToTest: " + numUnableToTestVal);
        }

        public static void numBlackVideo(int numBlackVideoVal){
            Copilot.getInstance().Report.logEvent(new NumBlackVideoAnalyticsEvent(numBlackVideoVal));
            FBLog.i(TAG, "numBlackVideo: " + numBlackVideoVal);
        }

    }

    /**
     * Always returns false; no condition is checked.
     */
    public static boolean isCopilotDEV() {
        return false;
    }
}
