// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here).
package com.facebook.model;

/**
 * Far fewer getters than the SDK's GraphUser.
 */
public interface GraphUser {
    String getId();

    String getName();
}
