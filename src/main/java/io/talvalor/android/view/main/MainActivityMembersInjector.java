/*
 * Puts the given MainPresenter into the activity's presenter field, unchecked.
 */
package io.talvalor.android.view.main;

/**
 * Sets the injected field of a MainActivity.
 */
public final class MainActivityMembersInjector {
  public static void injectPresenter(MainActivity instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }
}
