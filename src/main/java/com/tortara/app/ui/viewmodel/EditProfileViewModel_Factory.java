package com.tortara.app.ui.viewmodel;

import di.DependencyProvider;
import app.media.ImageDownscaler;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.domain.repository.AuthRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;

/**
 * Builds a new EditProfileViewModel from five providers on every get(); this factory keeps no
 * instance.
 */
public final class EditProfileViewModel_Factory implements DependencyProvider {
  private final DependencyProvider authRepositoryProvider;

  private final DependencyProvider userRepositoryProvider;

  private final DependencyProvider secureKeyStorageProvider;

  private final DependencyProvider messageRepositoryProvider;

  /**
   * Must supply an ImageDownscaler, because get() casts its result to that type.
   */
  private final DependencyProvider imageCompressorProvider;

  private EditProfileViewModel_Factory(
      DependencyProvider authRepositoryProvider,
      DependencyProvider userRepositoryProvider,
      DependencyProvider secureKeyStorageProvider,
      DependencyProvider messageRepositoryProvider,
      DependencyProvider imageCompressorProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.imageCompressorProvider = imageCompressorProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // A provider returning any other type throws ClassCastException here. The argument order must
    // track the constructor.
    return newInstance((AuthRepository) authRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (MessageRepository) messageRepositoryProvider.get(), (ImageDownscaler) imageCompressorProvider.get());
  }

  /**
   * The sole entry point, as the constructor is private.
   */
  public static EditProfileViewModel_Factory create(
      DependencyProvider authRepositoryProvider,
      DependencyProvider userRepositoryProvider,
      DependencyProvider secureKeyStorageProvider,
      DependencyProvider messageRepositoryProvider,
      DependencyProvider imageCompressorProvider) {
    return new EditProfileViewModel_Factory(authRepositoryProvider, userRepositoryProvider, secureKeyStorageProvider, messageRepositoryProvider, imageCompressorProvider);
  }

  /**
   * Builds the view model directly when all five dependencies are already at hand.
   */
  public static EditProfileViewModel newInstance(AuthRepository authRepository,
      UserRepository userRepository, SecureKeyStorage secureKeyStorage,
      MessageRepository messageRepository, ImageDownscaler imageCompressor) {
    return new EditProfileViewModel(authRepository, userRepository, secureKeyStorage, messageRepository, imageCompressor);
  }
}
