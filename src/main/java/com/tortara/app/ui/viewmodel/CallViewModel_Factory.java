/*
 * Builds CallViewModel instances from fourteen injected providers covering the Android context,
 * strings, the user, call, contact, group and chat repositories, the call session and media
 * engine, call sounds, the WebRTC API, key storage, a FederationRepository and the Tor manager.
 * create stores the providers in a private instance, get resolves every one of them in a fixed
 * order and passes the results to newInstance, and newInstance calls the CallViewModel constructor
 * directly. Because the fields, the constructor parameters, get's argument list and newInstance
 * share one positional order, adding or moving a dependency means changing all four places
 * together.
 */
package com.tortara.app.ui.viewmodel;

import app.federation.FederationRepository;

import app.media.StringProvider;

import app.tor.TorManager;

import app.webrtc.CallMediaEngine;
import app.webrtc.CallSession;

import android.content.Context;

import dagger.internal.Provider;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.remote.api.WebRtcApi;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.ContactRepository;
import com.tortara.app.domain.repository.UserRepository;
import com.tortara.app.service.CallSoundManager;

public final class CallViewModel_Factory implements Provider {
  private final Provider contextProvider;

  private final Provider stringsProvider;

  private final Provider userRepositoryProvider;

  private final Provider callRepositoryProvider;

  private final Provider contactRepositoryProvider;

  /**
   * Its value is cast to CallSession in get, whatever the field's name suggests.
   */
  private final Provider webRtcManagerProvider;

  private final Provider callMediaEngineProvider;

  private final Provider callSoundManagerProvider;

  private final Provider webRtcApiProvider;

  private final Provider secureKeyStorageProvider;

  /**
   * Cast to the concrete GroupRepositoryImpl rather than a repository interface, so the binding
   * must supply that class.
   */
  private final Provider groupRepositoryProvider;

  private final Provider chatRepositoryProvider;

  /**
   * Its value is cast to FederationRepository in get.
   */
  private final Provider serverDirectoryProvider;

  private final Provider torManagerProvider;

  /**
   * Private; create is the entry point. Parameters arrive in the same order as the fields they
   * fill.
   */
  private CallViewModel_Factory(Provider contextProvider,
      Provider stringsProvider, Provider userRepositoryProvider,
      Provider callRepositoryProvider,
      Provider contactRepositoryProvider,
      Provider webRtcManagerProvider,
      Provider callMediaEngineProvider,
      Provider callSoundManagerProvider, Provider webRtcApiProvider,
      Provider secureKeyStorageProvider,
      Provider groupRepositoryProvider,
      Provider chatRepositoryProvider,
      Provider serverDirectoryProvider,
      Provider torManagerProvider) {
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
    // Every call resolves all fourteen providers, in parameter order, and builds a fresh
    // CallViewModel; a provider that yields an unexpected type throws a ClassCastException at its
    // cast before the view model exists, and the providers after it are then not resolved.
    return newInstance((Context) contextProvider.get(), (StringProvider) stringsProvider.get(), (UserRepository) userRepositoryProvider.get(), (CallRepository) callRepositoryProvider.get(), (ContactRepository) contactRepositoryProvider.get(), (CallSession) webRtcManagerProvider.get(), (CallMediaEngine) callMediaEngineProvider.get(), (CallSoundManager) callSoundManagerProvider.get(), (WebRtcApi) webRtcApiProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (GroupRepositoryImpl) groupRepositoryProvider.get(), (ChatRepository) chatRepositoryProvider.get(), (FederationRepository) serverDirectoryProvider.get(), (TorManager) torManagerProvider.get());
  }

  /**
   * Static entry point: wraps the fourteen providers, in the order get will use them, without
   * resolving any.
   */
  public static CallViewModel_Factory create(Provider contextProvider,
      Provider stringsProvider, Provider userRepositoryProvider,
      Provider callRepositoryProvider,
      Provider contactRepositoryProvider,
      Provider webRtcManagerProvider,
      Provider callMediaEngineProvider,
      Provider callSoundManagerProvider, Provider webRtcApiProvider,
      Provider secureKeyStorageProvider,
      Provider groupRepositoryProvider,
      Provider chatRepositoryProvider,
      Provider serverDirectoryProvider,
      Provider torManagerProvider) {
    return new CallViewModel_Factory(contextProvider, stringsProvider, userRepositoryProvider, callRepositoryProvider, contactRepositoryProvider, webRtcManagerProvider, callMediaEngineProvider, callSoundManagerProvider, webRtcApiProvider, secureKeyStorageProvider, groupRepositoryProvider, chatRepositoryProvider, serverDirectoryProvider, torManagerProvider);
  }

  /**
   * Constructs the view model from ready values, bypassing the providers; the arguments go to the
   * constructor in the same order.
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
