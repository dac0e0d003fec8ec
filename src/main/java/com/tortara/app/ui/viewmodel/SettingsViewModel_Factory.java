/*
 * Builds SettingsViewModel from twelve dependencies. They span an Android Context, key storage and
 * backup, the local database, a Tor manager, ratchet storage, several repositories, notifications
 * and image downscaling. create keeps twelve providers, and each get resolves all of them in
 * constructor order. get then passes the values to newInstance, which invokes the constructor.
 * Building one view model therefore resolves every one of these dependencies, including the
 * database and Tor manager, at that moment.
 */
package com.tortara.app.ui.viewmodel;

import app.tor.TorManager;

import app.media.ImageDownscaler;

import android.content.Context;

import com.tortara.app.crypto.KeyBackupManager;
import com.tortara.app.crypto.RatchetStorageImpl;
import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.local.TypexDatabase;
import com.tortara.app.domain.repository.AuthRepository;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;
import com.tortara.app.service.NotificationHelper;

import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Provider<SettingsViewModel> {
  /**
   * Which Context is supplied depends on the binding behind this provider, not on this class.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SecureKeyStorage> secureKeyStorageProvider;

  /**
   * Resolved anew on each get; whether the same database object comes back depends on the
   * provider's scope.
   */
  private final Provider<TypexDatabase> databaseProvider;

  private final Provider<TorManager> torManagerProvider;

  private final Provider<RatchetStorageImpl> ratchetStorageProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ImageDownscaler> imageCompressorProvider;

  private final Provider<KeyBackupManager> keyBackupManagerProvider;

  /**
   * Twelve providers are stored unevaluated; the constructor does no null checks, so a null
   * provider only fails when get calls it.
   */
  private SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SecureKeyStorage> secureKeyStorageProvider,
      Provider<TypexDatabase> databaseProvider,
      Provider<TorManager> torManagerProvider,
      Provider<RatchetStorageImpl> ratchetStorageProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ImageDownscaler> imageCompressorProvider,
      Provider<KeyBackupManager> keyBackupManagerProvider) {
    this.contextProvider = contextProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.databaseProvider = databaseProvider;
    this.torManagerProvider = torManagerProvider;
    this.ratchetStorageProvider = ratchetStorageProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.imageCompressorProvider = imageCompressorProvider;
    this.keyBackupManagerProvider = keyBackupManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All twelve get calls run in argument order before the constructor; if any provider throws,
    // the view model is not built and later providers are not queried.
    return newInstance(contextProvider.get(), secureKeyStorageProvider.get(), databaseProvider.get(), torManagerProvider.get(), ratchetStorageProvider.get(), chatRepositoryProvider.get(), notificationHelperProvider.get(), userRepositoryProvider.get(), messageRepositoryProvider.get(), authRepositoryProvider.get(), imageCompressorProvider.get(), keyBackupManagerProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the key-set factories, which share one instance.
   */
  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SecureKeyStorage> secureKeyStorageProvider,
      Provider<TypexDatabase> databaseProvider,
      Provider<TorManager> torManagerProvider,
      Provider<RatchetStorageImpl> ratchetStorageProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ImageDownscaler> imageCompressorProvider,
      Provider<KeyBackupManager> keyBackupManagerProvider) {
    return new SettingsViewModel_Factory(contextProvider, secureKeyStorageProvider, databaseProvider, torManagerProvider, ratchetStorageProvider, chatRepositoryProvider, notificationHelperProvider, userRepositoryProvider, messageRepositoryProvider, authRepositoryProvider, imageCompressorProvider, keyBackupManagerProvider);
  }

  /**
   * Bypasses the providers: callers pass ready instances, which reach the SettingsViewModel
   * constructor in this same order, with nothing checked here.
   */
  public static SettingsViewModel newInstance(Context context,
      SecureKeyStorage secureKeyStorage, TypexDatabase database, TorManager torManager,
      RatchetStorageImpl ratchetStorage, ChatRepository chatRepository,
      NotificationHelper notificationHelper, UserRepository userRepository,
      MessageRepository messageRepository, AuthRepository authRepository,
      ImageDownscaler imageCompressor, KeyBackupManager keyBackupManager) {
    return new SettingsViewModel(context, secureKeyStorage, database, torManager, ratchetStorage, chatRepository, notificationHelper, userRepository, messageRepository, authRepository, imageCompressor, keyBackupManager);
  }
}
