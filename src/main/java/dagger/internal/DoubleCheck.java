/*
 * Wraps a provider so that its value is created once, with double-checked locking, and then
 * returned on every later call.
 */
package dagger.internal;

import javax.inject.Provider;

/**
 * Obtains the value from the wrapped provider only once and caches it.
 * The wrapped provider is released after the value has been obtained.
 */
public final class DoubleCheck implements Provider<Object> {
  public volatile Provider<Object> provider;
  /**
   * Starting from a private sentinel instead of null means a provider result of null is cached
   * too.
   */
  public volatile Object instance = UNINITIALIZED;
  public static final Object UNINITIALIZED = new Object();

  public DoubleCheck(Provider<Object> provider) {
    this.provider = provider;
  }

  @Override
  public Object get() {
    // The volatile sentinel check lets later calls return the cached value without taking the
    // lock.
    if (instance == UNINITIALIZED) {
      synchronized (this) {
        if (instance == UNINITIALIZED) {
          Object newInstance = provider.get();
          // The lock is reentrant, so provider.get() can call this get on the same thread and set
          // instance before returning here. The check catches that case.
          reentrantCheck(instance, newInstance);
          instance = newInstance;
          // allows garbage collection of the provider once the value is cached
          provider = null;
        }
      }
    }
    return instance;
  }

  /**
   * Throws when instance already holds a different value, which happens if provider.get()
   * re-entered this provider and cached another result first.
   */
  public static Object reentrantCheck(Object oldInstance, Object newInstance) {
    // Returning the same object twice passes, and only a different second value fails.
    boolean fail = !(oldInstance == UNINITIALIZED) && oldInstance != newInstance;
    if (fail) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + oldInstance + " & " + newInstance
          + ". This is likely due to a circular dependency.");
    }
    return newInstance;
  }
}
