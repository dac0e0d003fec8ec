package com.tortara.app.ui.viewmodel;

import com.tortara.app.data.ContactRequestManager;

/**
 * Each get() returns a new ContactRequestViewModel wrapping whatever ContactRequestManager the
 * provider yields.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactRequestViewModel_Factory implements inject.DependencyProvider {
  private final inject.DependencyProvider managerProvider;

  @Override
  public ContactRequestViewModel get() {
    // Fails with ClassCastException when the provider yields another type, or NullPointerException
    // when it is null.
    return newInstance((ContactRequestManager) managerProvider.get());
  }

  private ContactRequestViewModel_Factory(
      inject.DependencyProvider managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static ContactRequestViewModel_Factory create(
      inject.DependencyProvider managerProvider) {
    return new ContactRequestViewModel_Factory(managerProvider);
  }

  public static ContactRequestViewModel newInstance(ContactRequestManager manager) {
    return new ContactRequestViewModel(manager);
  }
}
