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

import di.DependencyProvider;

/**
 * Holds twelve providers and resolves them only inside get(), so every SettingsViewModel gets
 * whatever each provider returns at that call, not at factory creation.
 */
public final class SettingsViewModel_Factory implements DependencyProvider<SettingsViewModel> {
  private final DependencyProvider<Context> contextProvider;

  private final DependencyProvider<SecureKeyStorage> secureKeyStorageProvider;

  private final DependencyProvider<TypexDatabase> databaseProvider;

  private final DependencyProvider<TorManager> torManagerProvider;

  private final DependencyProvider<RatchetStorageImpl> ratchetStorageProvider;

  private final DependencyProvider<ChatRepository> chatRepositoryProvider;

  private final DependencyProvider<NotificationHelper> notificationHelperProvider;

  private final DependencyProvider<UserRepository> userRepositoryProvider;

  private final DependencyProvider<MessageRepository> messageRepositoryProvider;

  private final DependencyProvider<AuthRepository> authRepositoryProvider;

  private final DependencyProvider<ImageDownscaler> imageCompressorProvider;

  private final DependencyProvider<KeyBackupManager> keyBackupManagerProvider;

  private SettingsViewModel_Factory(DependencyProvider<Context> contextProvider,
      DependencyProvider<SecureKeyStorage> secureKeyStorageProvider,
      DependencyProvider<TypexDatabase> databaseProvider,
      DependencyProvider<TorManager> torManagerProvider,
      DependencyProvider<RatchetStorageImpl> ratchetStorageProvider,
      DependencyProvider<ChatRepository> chatRepositoryProvider,
      DependencyProvider<NotificationHelper> notificationHelperProvider,
      DependencyProvider<UserRepository> userRepositoryProvider,
      DependencyProvider<MessageRepository> messageRepositoryProvider,
      DependencyProvider<AuthRepository> authRepositoryProvider,
      DependencyProvider<ImageDownscaler> imageCompressorProvider,
      DependencyProvider<KeyBackupManager> keyBackupManagerProvider) {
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
    // The argument order must match the SettingsViewModel constructor exactly. Java evaluates the
    // get() calls left to right, so Context is fetched first and KeyBackupManager last. If one
    // provider throws, the providers after it are never called and no ViewModel is built.
    return newInstance(contextProvider.get(), secureKeyStorageProvider.get(), databaseProvider.get(), torManagerProvider.get(), ratchetStorageProvider.get(), chatRepositoryProvider.get(), notificationHelperProvider.get(), userRepositoryProvider.get(), messageRepositoryProvider.get(), authRepositoryProvider.get(), imageCompressorProvider.get(), keyBackupManagerProvider.get());
  }

  /**
   * The only way to obtain a factory, because the constructor is private. When adding or removing
   * a dependency, keep this list, the fields and the constructor in the same order.
   */
  public static SettingsViewModel_Factory create(DependencyProvider<Context> contextProvider,
      DependencyProvider<SecureKeyStorage> secureKeyStorageProvider,
      DependencyProvider<TypexDatabase> databaseProvider,
      DependencyProvider<TorManager> torManagerProvider,
      DependencyProvider<RatchetStorageImpl> ratchetStorageProvider,
      DependencyProvider<ChatRepository> chatRepositoryProvider,
      DependencyProvider<NotificationHelper> notificationHelperProvider,
      DependencyProvider<UserRepository> userRepositoryProvider,
      DependencyProvider<MessageRepository> messageRepositoryProvider,
      DependencyProvider<AuthRepository> authRepositoryProvider,
      DependencyProvider<ImageDownscaler> imageCompressorProvider,
      DependencyProvider<KeyBackupManager> keyBackupManagerProvider) {
    return new SettingsViewModel_Factory(contextProvider, secureKeyStorageProvider, databaseProvider, torManagerProvider, ratchetStorageProvider, chatRepositoryProvider, notificationHelperProvider, userRepositoryProvider, messageRepositoryProvider, authRepositoryProvider, imageCompressorProvider, keyBackupManagerProvider);
  }

  /**
   * Builds the ViewModel directly from dependencies that are already resolved. Each parameter is
   * passed through unchanged, in the constructor's order, with imageCompressor as the
   * ImageDownscaler argument.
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
