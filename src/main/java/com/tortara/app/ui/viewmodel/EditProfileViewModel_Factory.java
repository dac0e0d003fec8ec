/*
 * Assembles EditProfileViewModel from five dependencies held as providers. create() keeps them,
 * get() resolves all five and casts each, and newInstance() calls the constructor in the same
 * positional order. Each get() returns a new view model, because newInstance() always uses new.
 */
package com.tortara.app.ui.viewmodel;

import dagger.internal.Provider;
import app.media.ImageDownscaler;

import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.domain.repository.AuthRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;

public final class EditProfileViewModel_Factory implements Provider {
  private final Provider authRepositoryProvider;

  private final Provider userRepositoryProvider;

  private final Provider secureKeyStorageProvider;

  private final Provider messageRepositoryProvider;

  /**
   * Yields the ImageDownscaler passed last to the constructor.
   */
  private final Provider imageCompressorProvider;

  /**
   * Private: construction goes through create().
   */
  private EditProfileViewModel_Factory(
      Provider authRepositoryProvider,
      Provider userRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider messageRepositoryProvider,
      Provider imageCompressorProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.secureKeyStorageProvider = secureKeyStorageProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.imageCompressorProvider = imageCompressorProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // Resolution follows the constructor's order. A provider bound to an unexpected type throws
    // ClassCastException at its cast, before the constructor runs.
    return newInstance((AuthRepository) authRepositoryProvider.get(), (UserRepository) userRepositoryProvider.get(), (SecureKeyStorage) secureKeyStorageProvider.get(), (MessageRepository) messageRepositoryProvider.get(), (ImageDownscaler) imageCompressorProvider.get());
  }

  /**
   * The parameters are raw Providers, so swapping, for example, userRepositoryProvider and
   * messageRepositoryProvider compiles and fails only on the first get().
   */
  public static EditProfileViewModel_Factory create(
      Provider authRepositoryProvider,
      Provider userRepositoryProvider,
      Provider secureKeyStorageProvider,
      Provider messageRepositoryProvider,
      Provider imageCompressorProvider) {
    return new EditProfileViewModel_Factory(authRepositoryProvider, userRepositoryProvider, secureKeyStorageProvider, messageRepositoryProvider, imageCompressorProvider);
  }

  public static EditProfileViewModel newInstance(AuthRepository authRepository,
      UserRepository userRepository, SecureKeyStorage secureKeyStorage,
      MessageRepository messageRepository, ImageDownscaler imageCompressor) {
    return new EditProfileViewModel(authRepository, userRepository, secureKeyStorage, messageRepository, imageCompressor);
  }
}
