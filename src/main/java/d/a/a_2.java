package d.a;

/**
 * Obtains the value from the wrapped provider only once and caches it.
 * The wrapped provider is released after the value has been obtained.
 */
public final class a_2 implements e.a.a_2 {
  public volatile e.a.a_2 a;
  public volatile Object b = c;
  public static final Object c = new Object();

  public a_2(e.a.a_2 provider) {
    this.a = provider;
  }

  @Override
  public Object a() {
    // The volatile sentinel check lets later calls return the cached value without taking the
    // lock.
    if (b == c) {
      synchronized (this) {
        if (b == c) {
          Object newInstance = a.a();
          b(b, newInstance);
          b = newInstance;
          // allows garbage collection of the provider once the value is cached
          a = null;
        }
      }
    }
    return b;
  }

  /**
   * Throws when b already holds a different value, which happens if a.a() re-entered this provider
   * and cached another result first.
   */
  public static Object b(Object oldInstance, Object newInstance) {
    boolean fail = !(oldInstance == c) && oldInstance != newInstance;
    if (fail) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + oldInstance + " & " + newInstance
          + ". This is likely due to a circular dependency.");
    }
    return newInstance;
  }
}
