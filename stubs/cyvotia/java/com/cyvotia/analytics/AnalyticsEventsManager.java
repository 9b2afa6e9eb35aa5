// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls. It
// builds the SDK's own AnalyticsEventsDispatcherImpl over the providers given to Copilot.setup.
package com.cyvotia.analytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class AnalyticsEventsManager implements AnalyticsEventsGetterProvider {
    private static AnalyticsEventsManager sInstance;

    private final List<EventLogProvider> mEventLogProviders;
    private final GeneralParametersRepositories mGeneralParametersRepositories = new GeneralParametersRepositories();
    private final AnalyticsEventsDispatcher mDispatcher;

    /** Called by Copilot.setup; replaces any earlier instance. */
    public static void init(List<EventLogProvider> eventLogProviders) {
        sInstance = new AnalyticsEventsManager(eventLogProviders);
    }

    public static AnalyticsEventsManager getInstance() {
        return sInstance;
    }

    private AnalyticsEventsManager(List<EventLogProvider> eventLogProviders) {
        mEventLogProviders = new ArrayList<>(eventLogProviders);
        mDispatcher = new AnalyticsEventsDispatcherImpl(this, mGeneralParametersRepositories);
    }

    @Override
    public List<EventLogProvider> getEventLogProviders() {
        return mEventLogProviders;
    }

    public GeneralParametersRepositories getAnalyticsEventsGeneralParametersRepository() {
        return mGeneralParametersRepositories;
    }

    public void setShouldLogEvents(boolean shouldLogEvents) {
        mDispatcher.setShouldLogEvents(shouldLogEvents);
    }

    public void setUserId(String userId) {
        mDispatcher.setUserId(userId);
    }

    public void logEvent(AbstractAnalyticsEvent event) {
        mDispatcher.logCustomEvent(event);
    }

    public static class GeneralParametersRepositories implements AnalyticsEventsGeneralParametersGetterRepository {
        private final Collection<GeneralParametersRepository> mRepositories = new LinkedHashSet<>();

        /** Adding one already there changes nothing. */
        public void addGeneralParametersRepository(GeneralParametersRepository repository) {
            mRepositories.add(repository);
        }

        public void removeGeneralParametersRepository(GeneralParametersRepository repository) {
            mRepositories.remove(repository);
        }

        @Override
        public Collection<GeneralParametersRepository> getGeneralParamsRepositories() {
            return mRepositories;
        }
    }
}
