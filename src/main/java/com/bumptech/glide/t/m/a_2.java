package com.bumptech.glide.t.m;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Factory methods for instantiating {@link b.g.q.e_2}s. */
public final class a_2 {
  /**
   * One shared no-op resetter serves every pool that needs no reset. It keeps no state, so one
   * instance works for all element types.
   */
  private static final g_2<Object> a =
      new g_2<Object>() {
        @Override
        public void a(Object object) {
          // Do nothing.
        }
      };

  @SuppressWarnings("unchecked")
  private static <T extends f_2> b.g.q.e_2<T> a(b.g.q.e_2<T> pool, d_2<T> factory) {
    // f_2 objects get the no-op resetter here because e_2 already marks them through c_2 on every
    // acquire and release.
    return b(pool, factory, a_2.<T>c());
  }

  private static <T> b.g.q.e_2<T> b(
      b.g.q.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  /**
   * The unchecked cast is sound because the shared resetter never reads or stores its argument.
   */
  @SuppressWarnings("unchecked")
  private static <T> g_2<T> c() {
    //noinspection unchecked
    return (g_2<T>) a;
  }

  /**
   * Returns a new pool.
   *
   * <p>The returned resource will be prepared using {@link f_2#d()} and {@link
   * c_2#b(boolean)} before being provided to the caller.
   */
  public static <T extends f_2> b.g.q.e_2<T> d(
      int size, d_2<T> factory) {
    // size is passed unchanged to b.g.q.g_2 as its capacity.
    return a(new b.g.q.g_2<T>(size), factory);
  }

  /** Returns a new list pool. */
  public static <T> b.g.q.e_2<List<T>> e() {
    // Default capacity is 20 lists.
    return f(20);
  }

  /** Returns a new list pool with the given capacity. */
  @SuppressWarnings("rawtypes")
  public static <T> b.g.q.e_2<List<T>> f(int size) {
    return b(
        new b.g.q.g_2<List<T>>(size),
        new d_2<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(List<T> object) {
            // Clearing on release means a reused list always starts empty and no longer holds its
            // old elements.
            object.clear();
          }
        });
  }

  /** Allows subclasses to clear any state before objects are added to the pool. */
  public interface g_2<T> {
    /**
     * Called before adding the given object to the pool.
     *
     * <p>Use the resetter to clear any internal state. For example, if the object contains a list
     * of objects, clear that list to free references for garbage collection.
     */
    void a(T object);
  }

  /** Allows classes that have been pooled to verify that they are not returned while still in use. */
  public interface f_2 {
    /** Return the {@link c_2} for this object. */
    c_2 d();
  }

  /** Allows implementing classes to create new objects for a pool. */
  public interface d_2<T> {
    /**
     * Returns a new instance of the object.
     *
     * <p>The caller is not guaranteed to prepare or reset the object before it is returned to the
     * caller.
     */
    T a();
  }

  /**
   * Wraps another pool. When that pool yields null, the factory makes a new object, and the
   * resetter runs on every object before it goes back.
   */
  private static final class e_2<T> implements b.g.q.e_2<T> {
    private final b.g.q.e_2<T> c;
    private final d_2<T> a;
    private final g_2<T> b;

    e_2(b.g.q.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T b() {
      T result = c.b();
      // The factory result is used as it is. If d_2.a returns null and verbose logging is on,
      // result.getClass() throws.
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }

      // This runs for pooled and newly created objects alike, before the caller receives them.
      if (result instanceof f_2) {
        //Prepare should be before usage
        ((f_2) result).d().b(false );
      }
      return result;
    }

    @Override
    public boolean a(T instance) {
      // The released mark is set before the resetter runs and before the wrapped pool sees the
      // object, even if that pool then refuses it.
      if (instance instanceof f_2) {
        //If it's released than that object cannot be accessed
        ((f_2) instance).d().b(true );
      }
      // The resetter runs whether or not the wrapped pool accepts the object. The return value is
      // that pool's answer.
      b.a(instance);

      return c.a(instance);
    }
  }
}
