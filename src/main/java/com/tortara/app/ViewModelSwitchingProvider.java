/*
 * Builds one view model per get() call, choosing the class by the integer id fixed at
 * construction. Each case fetches its constructor arguments from the application component's
 * cached providers. View models created at different times therefore share repositories, storage
 * and managers, while each view model object is new. Arguments that need a Context take the
 * application context from the component's context module.
 */
package com.tortara.app;

import app.media.ImageDownscaler;
import app.tor.TorManager;
import com.tortara.app.crypto.RatchetStorageImpl;
import com.tortara.app.data.local.TypexDatabase;
import com.tortara.app.service.NotificationHelper;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import app.media.StringProvider;
import app.webrtc.ConferenceManager;

import com.tortara.app.crypto.BiometricAuthManager;
import com.tortara.app.crypto.KeyBackupManager;
import com.tortara.app.crypto.KeyRestoreManager;
import com.tortara.app.crypto.SecureKeyStorage;
import com.tortara.app.data.ContactRequestManager;
import com.tortara.app.data.OutgoingRequestsStore;
import com.tortara.app.data.remote.api.UserApi;
import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.repository.AuthRepository;
import com.tortara.app.domain.repository.CallRepository;
import com.tortara.app.domain.repository.ChatRepository;
import com.tortara.app.domain.repository.ContactRepository;
import com.tortara.app.domain.repository.MessageRepository;
import com.tortara.app.domain.repository.UserRepository;
import com.tortara.app.service.FcmTokenRegistrar;
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel;
import com.tortara.app.ui.viewmodel.AppLockViewModel;
import com.tortara.app.ui.viewmodel.AuthViewModel;
import com.tortara.app.ui.screens.license.LicenseViewModel;
import com.tortara.app.licensing.LicenseManager;
import app.billing.BillingManager;
import app.tor.TokenRefreshPolicy;
import com.tortara.app.ui.viewmodel.BiometricViewModel;
import com.tortara.app.ui.viewmodel.BlockedUsersViewModel;
import com.tortara.app.ui.viewmodel.CallViewModel;
import com.tortara.app.ui.viewmodel.CallsViewModel;
import app.federation.FederationRepository;
import app.webrtc.CallMediaEngine;
import app.webrtc.CallSession;
import com.tortara.app.data.remote.api.WebRtcApi;
import com.tortara.app.service.CallSoundManager;
import com.tortara.app.ui.viewmodel.ChatListViewModel;
import com.tortara.app.ui.viewmodel.ChatViewModel;
import com.tortara.app.data.AppSettings;
import app.media.MediaTools;
import playback.AudioPlayerImpl;
import playback.MediaFileStore;
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel;
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel;
import com.tortara.app.ui.viewmodel.ContactRequestViewModel;
import com.tortara.app.ui.viewmodel.CreateGroupViewModel;
import com.tortara.app.ui.viewmodel.EditProfileViewModel;
import com.tortara.app.ui.viewmodel.GroupInfoViewModel;
import com.tortara.app.ui.viewmodel.GroupJoinRequestViewModel;
import com.tortara.app.ui.viewmodel.HomeViewModel;
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel;
import com.tortara.app.ui.viewmodel.MainViewModel;
import com.tortara.app.ui.viewmodel.NewChatViewModel;
import com.tortara.app.ui.viewmodel.SettingsViewModel;
import com.tortara.app.ui.viewmodel.VideoChatsViewModel;
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel;

import dagger.internal.Provider;

/**
 * Implements Provider of Object so one class can serve all 24 view models; callers cast the result
 * to the type they expect.
 */
public final class ViewModelSwitchingProvider implements Provider<Object> {
    public final ApplicationComponentImpl applicationComponent;

    /**
     * Fixed at construction; ViewModelComponentBuilderImpl assigns the values 0 to 23, one per
     * view model field.
     */
    public final int id;

    public ViewModelSwitchingProvider(ApplicationComponentImpl applicationComponent, int id) {
        this.applicationComponent = applicationComponent;
        this.id = id;
    }

    /**
     * Nothing is cached at this level: two get() calls with id 2 return two AuthViewModel objects
     * that both hold the one AuthRepositoryImpl cached by the application component.
     */
    @Override
    public Object get() {
        switch (id) {
            case 0: {
                // The Context comes straight from provideContext on the context module, not from a
                // DoubleCheck provider.
                return new AppLockSetupViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.contextModule), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (BiometricAuthManager) applicationComponent.biometricAuthManagerProvider.get());
            }
            case 1: {
                // torSettingsProvider supplies the TokenRefreshPolicy argument.
                return new AppLockViewModel((SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (AuthRepository) applicationComponent.authRepositoryProvider.get(), (TokenRefreshPolicy) applicationComponent.torSettingsProvider.get(), (BiometricAuthManager) applicationComponent.biometricAuthManagerProvider.get());
            }
            case 2: {
                return new AuthViewModel((StringProvider) applicationComponent.sessionManagerProvider.get(), (AuthRepository) applicationComponent.authRepositoryProvider.get(), (BiometricAuthManager) applicationComponent.biometricAuthManagerProvider.get(), (KeyBackupManager) applicationComponent.keyBackupManagerProvider.get());
            }
            case 3: {
                return new BiometricViewModel((BiometricAuthManager) applicationComponent.biometricAuthManagerProvider.get());
            }
            case 4: {
                return new BlockedUsersViewModel((UserRepository) applicationComponent.userRepositoryProvider.get());
            }
            case 5: {
                // Fourteen arguments, in the order the CallViewModel constructor declares them.
                // The first CallViewModel may trigger construction of many cached dependencies at
                // once, since each get() here may be the first request for that binding.
                return new CallViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.contextModule), (StringProvider) applicationComponent.sessionManagerProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get(), (CallRepository) applicationComponent.callRepositoryProvider.get(), (ContactRepository) applicationComponent.contactRepositoryProvider.get(), (CallSession) applicationComponent.callSessionProvider.get(), (CallMediaEngine) applicationComponent.callMediaEngineProvider.get(), (CallSoundManager) applicationComponent.callSoundManagerProvider.get(), (WebRtcApi) applicationComponent.webRtcApiProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get(), (ChatRepository) applicationComponent.chatRepositoryProvider.get(), (FederationRepository) applicationComponent.callWrapperProvider.get(), (TorManager) applicationComponent.torManagerProvider.get());
            }
            case 6: {
                return new CallsViewModel((CallRepository) applicationComponent.callRepositoryProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get());
            }
            case 7: {
                // GroupRepositoryImpl is cast to the concrete class here and in every other case,
                // while the other repositories are cast to their domain interfaces.
                return new ChatListViewModel((ChatRepository) applicationComponent.chatRepositoryProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get());
            }
            // The two raw providers, chatKeyProvider and chatSessionProvider, reach this
            // constructor only through casts. A change in what their ids produce shows up as a
            // ClassCastException when a ChatViewModel is created.
            case 8: {
                // Context and the strings come after the repositories here, unlike
                // CallViewModel. The order is set by each constructor and is not shared between
                // cases.
                return new ChatViewModel((MessageRepository) applicationComponent.messageRepositoryProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get(), (ChatRepository) applicationComponent.chatRepositoryProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (MediaFileStore) applicationComponent.chatKeyProvider.get(), (AudioPlayerImpl) applicationComponent.chatSessionProvider.get(), (ImageDownscaler) applicationComponent.mediaManagerProvider.get(), (MediaTools) applicationComponent.messageDispatcherProvider.get(), (AppSettings) applicationComponent.chatSoundProvider.get(), (TorManager) applicationComponent.torManagerProvider.get(), (GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.contextModule), (StringProvider) applicationComponent.sessionManagerProvider.get());
            }
            case 9: {
                // chatRoomProvider supplies the ConferenceManager.
                return new ConferenceCallViewModel((GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get(), (ConferenceManager) applicationComponent.chatRoomProvider.get());
            }
            case 10: {
                return new ConferenceGateViewModel((GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get());
            }
            case 11: {
                // The single argument is the cached ContactRequestManager.
                return new ContactRequestViewModel((ContactRequestManager) applicationComponent.contactRequestManagerProvider.get());
            }
            case 12: {
                return new CreateGroupViewModel((ContactRepository) applicationComponent.contactRepositoryProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get());
            }
            case 13: {
                // Receives MessageRepository and the shared ImageDownscaler along with the
                // profile-related repositories.
                return new EditProfileViewModel((AuthRepository) applicationComponent.authRepositoryProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (MessageRepository) applicationComponent.messageRepositoryProvider.get(), (ImageDownscaler) applicationComponent.mediaManagerProvider.get());
            }
            case 14: {
                return new GroupInfoViewModel((GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (ContactRepository) applicationComponent.contactRepositoryProvider.get());
            }
            case 15: {
                // Same single argument as ConferenceGateViewModel; the two cases differ only in
                // id, 10 versus 15.
                return new GroupJoinRequestViewModel((GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get());
            }
            case 16: {
                // Eight arguments, including the UserApi and OutgoingRequestsStore that
                // NewChatViewModel also receives.
                return new HomeViewModel((ContactRepository) applicationComponent.contactRepositoryProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get(), (ChatRepository) applicationComponent.chatRepositoryProvider.get(), (MessageRepository) applicationComponent.messageRepositoryProvider.get(), (CallRepository) applicationComponent.callRepositoryProvider.get(), (UserApi) applicationComponent.userApiProvider.get(), (OutgoingRequestsStore) applicationComponent.outgoingRequestsStoreProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get());
            }
            case 17: {
                return new KeyRestoreViewModel((KeyRestoreManager) applicationComponent.keyRestoreManagerProvider.get());
            }
            case 18: {
                // This is the only view model built with the BillingManager from
                // provideBillingManagerProvider.
                return new LicenseViewModel((LicenseManager) applicationComponent.licenseManagerProvider.get(), (BillingManager) applicationComponent.provideBillingManagerProvider.get());
            }
            case 19: {
                // The FcmTokenRegistrar here is the same cached instance that registrar() returns.
                return new MainViewModel((ChatRepository) applicationComponent.chatRepositoryProvider.get(), (MessageRepository) applicationComponent.messageRepositoryProvider.get(), (CallRepository) applicationComponent.callRepositoryProvider.get(), (FcmTokenRegistrar) applicationComponent.fcmTokenRegistrarProvider.get());
            }
            case 20: {
                return new NewChatViewModel((UserRepository) applicationComponent.userRepositoryProvider.get(), (ChatRepository) applicationComponent.chatRepositoryProvider.get(), (UserApi) applicationComponent.userApiProvider.get(), (OutgoingRequestsStore) applicationComponent.outgoingRequestsStoreProvider.get(), (GroupRepositoryImpl) applicationComponent.groupRepositoryProvider.get(), (MessageRepository) applicationComponent.messageRepositoryProvider.get());
            }
            case 21: {
                // Twelve arguments. It receives the TypexDatabase itself rather than a DAO, and
                // uses ratchetStorageProvider rather than ratchetStoreProvider.
                return new SettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.contextModule), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get(), (TypexDatabase) applicationComponent.databaseProvider.get(), (TorManager) applicationComponent.torManagerProvider.get(), (RatchetStorageImpl) applicationComponent.ratchetStorageProvider.get(), (ChatRepository) applicationComponent.chatRepositoryProvider.get(), (NotificationHelper) applicationComponent.notificationHelperProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get(), (MessageRepository) applicationComponent.messageRepositoryProvider.get(), (AuthRepository) applicationComponent.authRepositoryProvider.get(), (ImageDownscaler) applicationComponent.mediaManagerProvider.get(), (KeyBackupManager) applicationComponent.keyBackupManagerProvider.get());
            }
            case 22: {
                // Both arguments are shared singletons: UserRepository and SecureKeyStorage.
                return new VerifyIdentityViewModel((UserRepository) applicationComponent.userRepositoryProvider.get(), (SecureKeyStorage) applicationComponent.secureKeyStorageProvider.get());
            }
            case 23: {
                // Same two providers, in the same order, as the CallsViewModel case.
                return new VideoChatsViewModel((CallRepository) applicationComponent.callRepositoryProvider.get(), (UserRepository) applicationComponent.userRepositoryProvider.get());
            }
            // AssertionError is an Error, so handlers that catch only Exception do not intercept
            // it.
            default: {
                // Reached for an id outside 0 to 23, with the id as the error detail.
                throw new AssertionError(id);
            }
        }
    }
}
