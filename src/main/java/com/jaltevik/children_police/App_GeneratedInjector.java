/*
 * Declares injectApp, which SingletonC implements to inject an App's fields.
 */
package com.jaltevik.children_police;

public abstract interface App_GeneratedInjector {
  public abstract void injectApp(App application);
}
