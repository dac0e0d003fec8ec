package com.tortara.app.domain.repository;

import J4.Result;

import N4.Continuation;

import com.tortara.app.domain.model.UpdateProfileRequest;
import com.tortara.app.domain.model.User;

import java.util.List;

import m5.Flow;

/**
 * User operations. getUsers returns a Flow. Every other method passes its value through its
 * Continuation, and the name suffixes are part of each method name, so implementers and callers
 * must use them exactly as written.
 */
public interface UserRepository {
    Object anonymizeProfile_IoAF18A(Continuation<? super Result> continuation);

    Object blockUser_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object deleteAccount_IoAF18A(Continuation<? super Result> continuation);

    Object fetchUsers_IoAF18A(Continuation<? super Result> continuation);

    Object getAvatarDataUrl_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object getCachedUserById(String str, Continuation<? super User> continuation);

    Object getOnlineStatuses_gIAlu_s(List<String> list, Continuation<? super Result> continuation);

    Object getUserById_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object getUserByQuantAddress_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object getUserKeys_gIAlu_s(String str, Continuation<? super Result> continuation);

    Flow getUsers();

    Object listBlockedUsers_IoAF18A(Continuation<? super Result> continuation);

    /**
     * Takes three strings, passed in this order.
     */
    Object reportUser_BWLJW6A(String str, String str2, String str3, Continuation<? super Result> continuation);

    Object resolveAddress_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object searchUsers_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object unblockUser_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object updateAvatar_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object updateProfile_gIAlu_s(UpdateProfileRequest updateProfileRequest, Continuation<? super Result> continuation);
}
