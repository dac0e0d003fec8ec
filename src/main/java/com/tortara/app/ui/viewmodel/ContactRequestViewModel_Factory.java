/*
 * Builds ContactRequestViewModel for Dagger from one ContactRequestManager provider; get calls the
 * provider each time and passes the cast result to newInstance.
 */
package com.tortara.app.ui.viewmodel;

import com.tortara.app.data.ContactRequestManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactRequestViewModel_Factory implements dagger.internal.Provider {
  private final dagger.internal.Provider managerProvider;

  @Override
  public ContactRequestViewModel get() {
    return newInstance((ContactRequestManager) managerProvider.get());
  }

  private ContactRequestViewModel_Factory(
      dagger.internal.Provider managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static ContactRequestViewModel_Factory create(
      dagger.internal.Provider managerProvider) {
    return new ContactRequestViewModel_Factory(managerProvider);
  }

  // Builds from a ready manager without any provider, so create and get are not needed on this
  // path.
  public static ContactRequestViewModel newInstance(ContactRequestManager manager) {
    return new ContactRequestViewModel(manager);
  }
}
