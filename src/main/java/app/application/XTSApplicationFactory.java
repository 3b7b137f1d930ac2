/*
 * Dagger factory that builds XTSApplication through its no-argument constructor. Both get() and
 * newInstance() create a new object, and InstanceHolder keeps one shared factory.
 */
package app.application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

/**
 * Dagger factory of the XTSApplication singleton.
 */
@DaggerGenerated
public final class XTSApplicationFactory implements Factory<XTSApplication> {
  @Override
  public XTSApplication get() {
    return newInstance();
  }

  public static XTSApplication newInstance() {
    return new XTSApplication();
  }

  public static final class InstanceHolder {
    public static final XTSApplicationFactory INSTANCE = new XTSApplicationFactory();
  }
}
