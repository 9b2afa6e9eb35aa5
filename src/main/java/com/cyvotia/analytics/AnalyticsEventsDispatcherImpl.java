/*
 * Sends analytics events to every log provider that a provider source returns, but only while
 * logging is switched on. logCustomEvent drops the event when logging is off and otherwise posts
 * the work to a handler. There the event's custom, predefined and general parameters are merged
 * once, null values are removed, and each provider transforms and logs them. setShouldLogEvents
 * sets the flag both paths check and activates or deactivates each provider, and setUserId passes
 * the id on to each provider.
 */
package com.cyvotia.analytics;

import com.cyvotia.inapp.EventsLogListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

class AnalyticsEventsDispatcherImpl implements AnalyticsEventsDispatcher {
    private AnalyticsEventsGetterProvider mAnalyticsEventsProvider;
    private AnalyticsEventsGeneralParametersGetterRepository mAnalyticsEventsGeneralParametersRepositories;

    private EventsLogListener mEventsLogListener = null;
    /**
     * Starts false, so nothing is logged until setShouldLogEvents(true) is called.
     */
    private boolean mShouldLogEvents = false;
    private AnalyticsEventsManagerHandler mHandler;

    AnalyticsEventsDispatcherImpl(AnalyticsEventsGetterProvider pEventsProvider, AnalyticsEventsGeneralParametersGetterRepository pGeneralParametersRepositories) {
        mAnalyticsEventsProvider = pEventsProvider;
        mAnalyticsEventsGeneralParametersRepositories = pGeneralParametersRepositories;
        mHandler = new AnalyticsEventsManagerHandler();
    }

    @Override
    public void setEventsLogListener(EventsLogListener eventsLogListener) {
        mEventsLogListener = eventsLogListener;
    }

    @Override
    public void logCustomEvent(final AbstractAnalyticsEvent pCustomEvent) {
        if (!mShouldLogEvents) {
            Timber.v("logCustomEvent was called for event <%s> when all log events providers are disabled", pCustomEvent.getEventName());
            return;
        }

        // Gathering parameters and calling providers run later through mHandler, not in the
        // caller's call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                internalLogEvent(pCustomEvent, new LogEvent() {
                    @Override
                    public void log(EventLogProvider pProvider, AbstractAnalyticsEvent pEvent, Map<String, String> parameters) {
                        pProvider.logEvent(pEvent.getEventName(), parameters);
                    }
                });
            }
        });

        // The listener is told at once, before the posted logging runs, and only for events that
        // passed the flag check.
        if (mEventsLogListener != null) {
            mEventsLogListener.onEventLogged(pCustomEvent);
        }
    }

    @Override
    public void setShouldLogEvents(boolean pShouldLogEvents) {
        this.mShouldLogEvents = pShouldLogEvents;

        // Every provider is activated or deactivated to match the new flag, which logCustomEvent
        // and internalLogEvent both read.
        for (EventLogProvider provider : mAnalyticsEventsProvider.getEventLogProviders()) {
            if (pShouldLogEvents) {
                provider.activate();
            } else {
                provider.deactivate();
            }
        }
    }

    @Override
    public void setUserId(String pUserUniqueId) {
        for (EventLogProvider provider : mAnalyticsEventsProvider.getEventLogProviders()) {
            provider.setUserId(pUserUniqueId);
        }
    }

    private void internalLogEvent(AbstractAnalyticsEvent pAnalyticsEvent, LogEvent pLogAction) {
        Map<String, String> combinedData = null;
        // Checked again because the flag can be switched off between posting the work and running
        // it.
        if (!mShouldLogEvents) {
            Timber.d("Event <%s> was not logged. Event reporting is disabled by consent never enabled.", pAnalyticsEvent.getEventName());
        } else {
            Map<String, String> generalParams = null;

            boolean isLoggedToAtLeastOneProvider = false;
            for (EventLogProvider provider : mAnalyticsEventsProvider.getEventLogProviders()) {
                // General and combined parameters are built on the first provider and reused for
                // the rest, so with no providers nothing is gathered and the warning below is
                // logged.
                if (generalParams == null) {
                    generalParams = gatherGeneralParams();
                }

                if (combinedData == null) {
                    final Map<String, String> extractCustomParameters = AnalyticsEventsManagerHelper.extractCustomParameters(pAnalyticsEvent);
                    Timber.v("Found %d custom parameters for event with name %s", extractCustomParameters.size(), pAnalyticsEvent.getEventName());
                    // Later maps overwrite earlier keys in combineParameters, so a general
                    // parameter beats a predefined one, which beats a custom one with the same
                    // name.
                    combinedData = combineParameters(extractCustomParameters, AnalyticsEventsManagerHelper.extractPredefinedParameters(pAnalyticsEvent), generalParams);
                    // Removing the null singleton from values() deletes every entry whose value is
                    // null.
                    combinedData.values().removeAll(Collections.singleton(null));
                }
                // Each provider maps the shared parameters into its own form before logging.
                Map<String, String> transformedData = provider.transformParameters(combinedData);

                Timber.v("Will log event <%s> for provider name = <%s>", pAnalyticsEvent.getEventName(), provider.getProviderName());

                pLogAction.log(provider, pAnalyticsEvent, transformedData);

                isLoggedToAtLeastOneProvider = true;
            }

            if (!isLoggedToAtLeastOneProvider) {
                Timber.w("Event <%s> not logged to any provider ", pAnalyticsEvent.getEventName());
            }
        }
    }

    private Map<String, String> gatherGeneralParams() {
        Map<String, String> paramsData = new HashMap<>();
        for (GeneralParametersRepository repo : mAnalyticsEventsGeneralParametersRepositories.getGeneralParamsRepositories()) {
            if (repo.getGeneralParameters() != null) {
                // Repositories returning null are skipped; when two share a key, the one later in
                // the list wins.
                paramsData.putAll(repo.getGeneralParameters());
            }
        }
        return paramsData;
    }

    @SafeVarargs
    private static Map<String, String> combineParameters(Map<String, String>... parametersToCombine) {
        Map<String, String> result = new HashMap<>();
        for (Map<String, String> map : parametersToCombine) {
            // Null or empty maps add nothing and are skipped.
            if (map != null && map.size() > 0) {
                result.putAll(map);
            }
        }
        return result;
    }

    /**
     * Lets internalLogEvent stay the same while the caller decides the provider call;
     * logCustomEvent passes one that calls logEvent with the event name.
     */
    private interface LogEvent {
        void log(EventLogProvider pProvider, AbstractAnalyticsEvent pEvent, Map<String, String> parameters);
    }
}
