/*
 * Builds HomeViewModel from eight held providers, the widest set of dependencies among these
 * factories. create() stores the providers unchanged, get() draws one value from each and casts
 * it, and newInstance() passes them positionally to the constructor. newInstance() also serves
 * callers that already hold the eight objects and need no provider lookups.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.OutgoingRequestsStore;
import com.tortara.app.data.remote.api.UserApi;
import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.ContactRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;

/**
 * Holds no view model itself; each get() call produces a fresh HomeViewModel.
 */
public final class HomeViewModel_Factory implements Provider {
  private final Provider contactRepositoryProvider;

  private final Provider userRepositoryProvider;

  private final Provider chatRepositoryProvider;

  private final Provider messageRepositoryProvider;

  private final Provider callRepositoryProvider;

  private final Provider userApiProvider;

  /**
   * Supplies the OutgoingRequestsStore, the seventh constructor argument.
   */
  private final Provider outgoingRequestsProvider;

  private final Provider secureKeyStorageProvider;

  private HomeViewModel_Factory(
      Provider contactRepositoryProvider,
      Provider userRepositoryProvider,
      Provider chatRepositoryProvider,
      Provider messageRepositoryProvider,
      Provider callRepositoryProvider,
      Provider userApiProvider,
      Provider outgoingRequestsProvider,
      Provider secureKeyStorageProvider) {
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.callRepositoryProvider = callRepositoryProvider;
    this.userApiProvider = userApiProvider;
    this.outgoingRequestsProvider = outgoingRequestsProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
  }

  @Override
  public HomeViewModel get() {
    // All eight providers are queried on every call, in constructor order. The casts turn the raw
    // Provider's Object into each parameter type, and a provider of the wrong type throws
    // ClassCastException here.
    return newInstance((ContactRepository) contactRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get(), (ChatRepository) chatRepositoryProvider.get(), (MessageRepository) messageRepositoryProvider.get(), (CallRepository) callRepositoryProvider.get(), (UserApi) userApiProvider.get(), (OutgoingRequestsStore) outgoingRequestsProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get());
  }

  /**
   * The parameters are raw Providers, so a swap compiles. Passing userApiProvider in the
   * chatRepositoryProvider slot only fails at the first get(), when the UserApi value is cast to
   * ChatRepository.
   */
  public static HomeViewModel_Factory create(
      Provider contactRepositoryProvider,
      Provider userRepositoryProvider,
      Provider chatRepositoryProvider,
      Provider messageRepositoryProvider,
      Provider callRepositoryProvider,
      Provider userApiProvider,
      Provider outgoingRequestsProvider,
      Provider secureKeyStorageProvider) {
    return new HomeViewModel_Factory(contactRepositoryProvider, userRepositoryProvider, chatRepositoryProvider, messageRepositoryProvider, callRepositoryProvider, userApiProvider, outgoingRequestsProvider, secureKeyStorageProvider);
  }

  /**
   * The typed parameters turn argument mistakes here into compile errors, unlike in create().
   */
  public static HomeViewModel newInstance(ContactRepository contactRepository,
      UserRepository userRepository, ChatRepository chatRepository,
      MessageRepository messageRepository, CallRepository callRepository, UserApi userApi,
      OutgoingRequestsStore outgoingRequestsStore, SecureKeyStorage secureKeyStorage) {
    return new HomeViewModel(contactRepository, userRepository, chatRepository, messageRepository, callRepository, userApi, outgoingRequestsStore, secureKeyStorage);
  }
}
