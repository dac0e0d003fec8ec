package com.tortara.app.service;

/** Notifications for one-to-one messages; the message repository posts them on receipt. */
public interface MessageNotifier {
    void showMessageNotification(String chatId, String senderName, String text);
}
