package com.cyvabex.ui;

/**
 * Hilt's component implements this to fill the injected fields of a MainActivity instance.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
