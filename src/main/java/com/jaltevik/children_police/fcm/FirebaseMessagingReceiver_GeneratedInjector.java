/*
 * Declares the one hook that injects dependencies into a FirebaseMessagingReceiver instance.
 */
package com.jaltevik.children_police.fcm;

public interface FirebaseMessagingReceiver_GeneratedInjector {
  void injectFirebaseMessagingReceiver(FirebaseMessagingReceiver broadcastReceiver);
}
