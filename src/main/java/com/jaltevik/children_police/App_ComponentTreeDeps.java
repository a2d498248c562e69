/*
 * Declares an empty final class with no fields or methods.
 */
package com.jaltevik.children_police;

public final class App_ComponentTreeDeps {
}
