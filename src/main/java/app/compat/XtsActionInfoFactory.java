/*
 * Dagger factory for XtsActionInfo. Both get() and newInstance() call the no-argument constructor,
 * and because it needs no providers, InstanceHolder keeps one shared factory.
 */
package app.compat;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

/**
 * Dagger factory of the XtsActionInfo singleton binding.
 */
@DaggerGenerated
public final class XtsActionInfoFactory implements Factory<XtsActionInfo> {
  @Override
  public XtsActionInfo get() {
    return newInstance();
  }

  public static XtsActionInfo newInstance() {
    return new XtsActionInfo();
  }

  public static final class InstanceHolder {
    public static final XtsActionInfoFactory INSTANCE = new XtsActionInfoFactory();
  }
}
