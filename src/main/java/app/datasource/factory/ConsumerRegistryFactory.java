package app.datasource.factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConsumerRegistryFactory implements Factory {
  @Override
  public Object get() {
    return newInstance();
  }

  public static ConsumerRegistryFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static ConsumerRegistry createInstance() {
    return new ConsumerRegistry();
  }

  public ConsumerRegistry newInstance() {
    return new ConsumerRegistry();
  }

  public static final class InstanceHolder {
    public static final ConsumerRegistryFactory INSTANCE = new ConsumerRegistryFactory();
  }
}
