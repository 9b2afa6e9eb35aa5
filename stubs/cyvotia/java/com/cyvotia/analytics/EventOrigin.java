// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

public enum EventOrigin { App, Thing, User }
