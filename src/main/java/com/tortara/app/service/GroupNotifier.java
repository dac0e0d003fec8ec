/*
 * Extends MessageNotifier with group notifications for being added to a group, a join request, and
 * an incoming conference with or without video.
 */
package com.tortara.app.service;

public interface GroupNotifier extends MessageNotifier {
    void showGroupAddedNotification(String groupId, String groupName);

    void showGroupJoinRequestNotification(String groupId, String requesterName, String requestId);

    void showConferenceIncomingNotification(String conferenceId, String hostName, boolean hasVideo);
}
