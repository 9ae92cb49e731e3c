/*
 * Stand-in for Urban Airship's PushNotificationBuilder (com.urbanairship.push, which no package
 * registry serves): the type PushManager.setNotificationBuilder takes. The app passes null, so no
 * push notification is built.
 */
package com.urbanairship.push;

/**
 * Declares none of Urban Airship's methods.
 */
public interface PushNotificationBuilder {
}
