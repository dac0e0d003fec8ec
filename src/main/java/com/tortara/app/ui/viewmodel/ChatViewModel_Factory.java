/*
 * Builds ChatViewModel for Dagger from thirteen providers. create stores them; get draws one value
 * from each, casts it to the matching constructor parameter type and passes all of them to
 * newInstance. newInstance calls the constructor in the same order. Each provider decides for
 * itself whether it hands back a shared object or a new one.
 */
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

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatViewModel_Factory implements Provider<ChatViewModel> {
  // Every provider field is read only in get; the constructor stores them and never calls them.
  private final Provider messageRepositoryProvider;

  private final Provider userRepositoryProvider;

  private final Provider chatRepositoryProvider;

  private final Provider secureKeyStorageProvider;

  // Supplies the MediaFileStore that is passed as the audioRecorder argument.
  private final Provider audioRecorderProvider;

  private final Provider audioPlayerProvider;

  // Supplies the ImageDownscaler that is passed as imageCompressor.
  private final Provider imageCompressorProvider;

  // Supplies the MediaTools that is passed as videoMetadataStripper.
  private final Provider videoMetadataStripperProvider;

  private final Provider appSettingsProvider;

  private final Provider torManagerProvider;

  private final Provider groupRepositoryProvider;

  // Its value is cast to a plain Context before it reaches the view model.
  private final Provider appContextProvider;

  private final Provider stringsProvider;

  // Calls all thirteen providers in parameter order on every call, so each get builds a new view
  // model. A wrong type from any provider ends in ClassCastException before the constructor runs.
  @Override
  public ChatViewModel get() {
    return newInstance((MessageRepository) messageRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get(), (ChatRepository) chatRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (MediaFileStore) audioRecorderProvider.get(), (AudioPlayerImpl) audioPlayerProvider.get(), (ImageDownscaler) imageCompressorProvider.get(), (MediaTools) videoMetadataStripperProvider.get(), (AppSettings) appSettingsProvider.get(), (TorManager) torManagerProvider.get(), (GroupRepositoryImpl) groupRepositoryProvider.get(), (Context) appContextProvider.get(), (StringProvider) stringsProvider.get());
  }

  // Private, so create is the only way in; it keeps the providers without calling them, so nothing
  // is built until get.
  private ChatViewModel_Factory(
      Provider messageRepositoryProvider,
      Provider userRepositoryProvider,
      Provider chatRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider audioRecorderProvider,
      Provider audioPlayerProvider,
      Provider imageCompressorProvider,
      Provider videoMetadataStripperProvider,
      Provider appSettingsProvider,
      Provider torManagerProvider,
      Provider groupRepositoryProvider,
      Provider appContextProvider,
      Provider stringsProvider) {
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

  // Arguments must come in this order; because all are raw, a swap still compiles and only fails
  // at get.
  public static ChatViewModel_Factory create(
      Provider messageRepositoryProvider,
      Provider userRepositoryProvider,
      Provider chatRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider audioRecorderProvider,
      Provider audioPlayerProvider,
      Provider imageCompressorProvider,
      Provider videoMetadataStripperProvider,
      Provider appSettingsProvider,
      Provider torManagerProvider,
      Provider groupRepositoryProvider,
      Provider appContextProvider,
      Provider stringsProvider) {
    return new ChatViewModel_Factory(messageRepositoryProvider, userRepositoryProvider, chatRepositoryProvider, secureKeyStorageProvider, audioRecorderProvider, audioPlayerProvider, imageCompressorProvider, videoMetadataStripperProvider, appSettingsProvider, torManagerProvider, groupRepositoryProvider, appContextProvider, stringsProvider);
  }

  // Builds the view model from ready objects with no providers; the order mirrors the
  // ChatViewModel constructor.
  public static ChatViewModel newInstance(MessageRepository messageRepository,
      UserRepository userRepository, ChatRepository chatRepository,
      SecureKeyStorage secureKeyStorage, MediaFileStore audioRecorder, AudioPlayerImpl audioPlayer,
      ImageDownscaler imageCompressor, MediaTools videoMetadataStripper, AppSettings appSettings,
      TorManager torManager, GroupRepositoryImpl groupRepository, Context appContext,
      StringProvider strings) {
    return new ChatViewModel(messageRepository, userRepository, chatRepository, secureKeyStorage, audioRecorder, audioPlayer, imageCompressor, videoMetadataStripper, appSettings, torManager, groupRepository, appContext, strings);
  }
}
