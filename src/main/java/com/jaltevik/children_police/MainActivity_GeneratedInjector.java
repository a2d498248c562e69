package com.jaltevik.children_police;

public abstract interface MainActivity_GeneratedInjector {
  /**
   * ActivityC implements this to fill MainActivity's injected fields.
   */
  public abstract void injectMainActivity(MainActivity activity);
}
