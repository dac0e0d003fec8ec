package com.tortara.app.ui.viewmodel;

import app.federation.FederationRepository;

import app.media.StringProvider;

import app.tor.TorManager;

import app.webrtc.CallMediaEngine;
import app.webrtc.CallSession;

import android.content.Context;

import inject.DependencyProvider;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.remote.api.WebRtcApi;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.ContactRepository;
import com.tortara.app.domain.repository.UserRepository;
import com.tortara.app.service.CallSoundManager;

/**
 * Every get call builds a new CallViewModel from fourteen providers, each asked once per call.
 */
public final class CallViewModel_Factory implements DependencyProvider {
  private final DependencyProvider contextProvider;

  private final DependencyProvider stringsProvider;

  private final DependencyProvider userRepositoryProvider;

  private final DependencyProvider callRepositoryProvider;

  private final DependencyProvider contactRepositoryProvider;

  /**
   * Its value is cast to CallSession and passed as the webRtcManager argument.
   */
  private final DependencyProvider webRtcManagerProvider;

  private final DependencyProvider callMediaEngineProvider;

  private final DependencyProvider callSoundManagerProvider;

  private final DependencyProvider webRtcApiProvider;

  private final DependencyProvider secureKeyStorageProvider;

  /**
   * Its value is cast to the concrete GroupRepositoryImpl, not an interface, so the binding must
   * supply that exact class or a subclass.
   */
  private final DependencyProvider groupRepositoryProvider;

  private final DependencyProvider chatRepositoryProvider;

  /**
   * Its value is cast to FederationRepository and passed as the serverDirectory argument.
   */
  private final DependencyProvider serverDirectoryProvider;

  private final DependencyProvider torManagerProvider;

  private CallViewModel_Factory(DependencyProvider contextProvider,
      DependencyProvider stringsProvider, DependencyProvider userRepositoryProvider,
      DependencyProvider callRepositoryProvider,
      DependencyProvider contactRepositoryProvider,
      DependencyProvider webRtcManagerProvider,
      DependencyProvider callMediaEngineProvider,
      DependencyProvider callSoundManagerProvider, DependencyProvider webRtcApiProvider,
      DependencyProvider secureKeyStorageProvider,
      DependencyProvider groupRepositoryProvider,
      DependencyProvider chatRepositoryProvider,
      DependencyProvider serverDirectoryProvider,
      DependencyProvider torManagerProvider) {
    this.contextProvider = contextProvider;
    this.stringsProvider = stringsProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.callRepositoryProvider = callRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.webRtcManagerProvider = webRtcManagerProvider;
    this.callMediaEngineProvider = callMediaEngineProvider;
    this.callSoundManagerProvider = callSoundManagerProvider;
    this.webRtcApiProvider = webRtcApiProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.serverDirectoryProvider = serverDirectoryProvider;
    this.torManagerProvider = torManagerProvider;
  }

  @Override
  public CallViewModel get() {
    // The casts are unchecked and follow the field order. A provider bound to the wrong type
    // throws ClassCastException here, not at create.
    return newInstance((Context) contextProvider.get(), (StringProvider) stringsProvider.get(), (UserRepository) userRepositoryProvider.get(), (CallRepository) callRepositoryProvider.get(), (ContactRepository) contactRepositoryProvider.get(), (CallSession) webRtcManagerProvider.get(), (CallMediaEngine) callMediaEngineProvider.get(), (CallSoundManager) callSoundManagerProvider.get(), (WebRtcApi) webRtcApiProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (GroupRepositoryImpl) groupRepositoryProvider.get(), (ChatRepository) chatRepositoryProvider.get(), (FederationRepository) serverDirectoryProvider.get(), (TorManager) torManagerProvider.get());
  }

  /**
   * All fourteen parameters share one type, so two swapped arguments still compile and only fail
   * when get casts them.
   */
  public static CallViewModel_Factory create(DependencyProvider contextProvider,
      DependencyProvider stringsProvider, DependencyProvider userRepositoryProvider,
      DependencyProvider callRepositoryProvider,
      DependencyProvider contactRepositoryProvider,
      DependencyProvider webRtcManagerProvider,
      DependencyProvider callMediaEngineProvider,
      DependencyProvider callSoundManagerProvider, DependencyProvider webRtcApiProvider,
      DependencyProvider secureKeyStorageProvider,
      DependencyProvider groupRepositoryProvider,
      DependencyProvider chatRepositoryProvider,
      DependencyProvider serverDirectoryProvider,
      DependencyProvider torManagerProvider) {
    return new CallViewModel_Factory(contextProvider, stringsProvider, userRepositoryProvider, callRepositoryProvider, contactRepositoryProvider, webRtcManagerProvider, callMediaEngineProvider, callSoundManagerProvider, webRtcApiProvider, secureKeyStorageProvider, groupRepositoryProvider, chatRepositoryProvider, serverDirectoryProvider, torManagerProvider);
  }

  /**
   * The parameter order must match both the CallViewModel constructor and the casts in get.
   */
  public static CallViewModel newInstance(Context context, StringProvider strings,
      UserRepository userRepository, CallRepository callRepository,
      ContactRepository contactRepository, CallSession webRtcManager,
      CallMediaEngine callMediaEngine, CallSoundManager callSoundManager, WebRtcApi webRtcApi,
      SecureKeyStorage secureKeyStorage, GroupRepositoryImpl groupRepository,
      ChatRepository chatRepository, FederationRepository serverDirectory, TorManager torManager) {
    return new CallViewModel(context, strings, userRepository, callRepository, contactRepository, webRtcManager, callMediaEngine, callSoundManager, webRtcApi, secureKeyStorage, groupRepository, chatRepository, serverDirectory, torManager);
  }
}
