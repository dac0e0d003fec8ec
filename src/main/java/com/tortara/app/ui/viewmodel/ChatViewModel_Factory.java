package com.tortara.app.ui.viewmodel;

import app.tor.TorManager;

import playback.AudioPlayerImpl;
import playback.MediaFileStore;

import app.media.ImageDownscaler;
import app.media.MediaTools;
import app.media.StringProvider;

import android.content.Context;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;

import com.tortara.app.data.AppSettings;

/**
 * Creates a fresh ChatViewModel on each get(), pulling all thirteen dependencies anew; whether any
 * are shared is decided by the providers, not here.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatViewModel_Factory implements inject.DependencyProvider {
  private final inject.DependencyProvider messageRepositoryProvider;

  private final inject.DependencyProvider userRepositoryProvider;

  private final inject.DependencyProvider chatRepositoryProvider;

  private final inject.DependencyProvider secureKeyStorageProvider;

  private final inject.DependencyProvider audioRecorderProvider;

  private final inject.DependencyProvider audioPlayerProvider;

  private final inject.DependencyProvider imageCompressorProvider;

  private final inject.DependencyProvider videoMetadataStripperProvider;

  private final inject.DependencyProvider appSettingsProvider;

  private final inject.DependencyProvider torManagerProvider;

  private final inject.DependencyProvider groupRepositoryProvider;

  private final inject.DependencyProvider appContextProvider;

  private final inject.DependencyProvider stringsProvider;

  @Override
  public ChatViewModel get() {
    // Providers are read in field order and each result is cast on the spot, so a provider of the
    // wrong type fails here with ClassCastException; for example imageCompressorProvider must
    // yield an ImageDownscaler and videoMetadataStripperProvider a MediaTools.
    return newInstance((MessageRepository) messageRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get(), (ChatRepository) chatRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (MediaFileStore) audioRecorderProvider.get(), (AudioPlayerImpl) audioPlayerProvider.get(), (ImageDownscaler) imageCompressorProvider.get(), (MediaTools) videoMetadataStripperProvider.get(), (AppSettings) appSettingsProvider.get(), (TorManager) torManagerProvider.get(), (GroupRepositoryImpl) groupRepositoryProvider.get(), (Context) appContextProvider.get(), (StringProvider) stringsProvider.get());
  }

  // All thirteen parameters have the same type, so swapping two compiles cleanly and only shows up
  // later as a ClassCastException in get(). Nothing is checked for null; a null provider fails at
  // get(), not here.
  private ChatViewModel_Factory(
      inject.DependencyProvider messageRepositoryProvider,
      inject.DependencyProvider userRepositoryProvider,
      inject.DependencyProvider chatRepositoryProvider,
      inject.DependencyProvider secureKeyStorageProvider,
      inject.DependencyProvider audioRecorderProvider,
      inject.DependencyProvider audioPlayerProvider,
      inject.DependencyProvider imageCompressorProvider,
      inject.DependencyProvider videoMetadataStripperProvider,
      inject.DependencyProvider appSettingsProvider,
      inject.DependencyProvider torManagerProvider,
      inject.DependencyProvider groupRepositoryProvider,
      inject.DependencyProvider appContextProvider,
      inject.DependencyProvider stringsProvider) {
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.audioRecorderProvider = audioRecorderProvider;
    this.audioPlayerProvider = audioPlayerProvider;
    this.imageCompressorProvider = imageCompressorProvider;
    this.videoMetadataStripperProvider = videoMetadataStripperProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.torManagerProvider = torManagerProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.appContextProvider = appContextProvider;
    this.stringsProvider = stringsProvider;
  }

  // The private constructor leaves this as the only way to build the factory; its argument order
  // must match that constructor exactly.
  public static ChatViewModel_Factory create(
      inject.DependencyProvider messageRepositoryProvider,
      inject.DependencyProvider userRepositoryProvider,
      inject.DependencyProvider chatRepositoryProvider,
      inject.DependencyProvider secureKeyStorageProvider,
      inject.DependencyProvider audioRecorderProvider,
      inject.DependencyProvider audioPlayerProvider,
      inject.DependencyProvider imageCompressorProvider,
      inject.DependencyProvider videoMetadataStripperProvider,
      inject.DependencyProvider appSettingsProvider,
      inject.DependencyProvider torManagerProvider,
      inject.DependencyProvider groupRepositoryProvider,
      inject.DependencyProvider appContextProvider,
      inject.DependencyProvider stringsProvider) {
    return new ChatViewModel_Factory(messageRepositoryProvider, userRepositoryProvider, chatRepositoryProvider, secureKeyStorageProvider, audioRecorderProvider, audioPlayerProvider, imageCompressorProvider, videoMetadataStripperProvider, appSettingsProvider, torManagerProvider, groupRepositoryProvider, appContextProvider, stringsProvider);
  }

  // Takes resolved dependencies directly, so a ChatViewModel can be built without providers;
  // parameter order mirrors the ChatViewModel constructor call below.
  public static ChatViewModel newInstance(MessageRepository messageRepository,
      UserRepository userRepository, ChatRepository chatRepository,
      SecureKeyStorage secureKeyStorage, MediaFileStore audioRecorder, AudioPlayerImpl audioPlayer,
      ImageDownscaler imageCompressor, MediaTools videoMetadataStripper, AppSettings appSettings,
      TorManager torManager, GroupRepositoryImpl groupRepository, Context appContext,
      StringProvider strings) {
    return new ChatViewModel(messageRepository, userRepository, chatRepository, secureKeyStorage, audioRecorder, audioPlayer, imageCompressor, videoMetadataStripper, appSettings, torManager, groupRepository, appContext, strings);
  }
}
