package com.tortara.app.data.local.dao;

import com.tortara.app.data.local.entity.UserEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data Access Object for users
 */
public interface UserDao {
    
    /**
     * Methods taking a Continuation suspend and return the result or the coroutine suspended
     * marker; getUserByIdFlow and getAllUsers return raw Flow types instead.
     */
    Object insertUser(UserEntity user, Continuation<? super Unit> $completion);

    Object insertUsers(List<UserEntity> users, Continuation<? super Unit> $completion);

    Object getUserById(String userId, Continuation<? super UserEntity> $completion);
    
    Flow getUserByIdFlow(String userId);
    
    /**
     * Takes all ids as one list in a single call rather than one lookup per id.
     */
    Object getUsersByIds(List<String> userIds, Continuation<? super List<UserEntity>> $completion);

    Object searchUsers(String query, Continuation<? super List<UserEntity>> $completion);

    Flow getAllUsers();

    Object getAllUsersList(Continuation<? super List<UserEntity>> $completion);

    Object updateUser(UserEntity user, Continuation<? super Unit> $completion);
    
    Object updateOnlineStatus(String userId, boolean isOnline, Continuation<? super Unit> $completion);
    
    Object deleteUser(String userId, Continuation<? super Unit> $completion);
    
    Object deleteAllUsers(Continuation<? super Unit> $completion);
}
