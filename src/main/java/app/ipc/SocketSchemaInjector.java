/*
 * Dagger members injector that fills the schemaBuilder field of a Socket after the Socket is
 * built, taking the value from a SchemaBuilder provider.
 */
package app.ipc;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import schema.SchemaBuilder;

@DaggerGenerated
@QualifierMetadata
public final class SocketSchemaInjector implements MembersInjector<Socket> {
  private final Provider<SchemaBuilder> schemaBuilderProvider;

  public SocketSchemaInjector(Provider<SchemaBuilder> schemaBuilderProvider) {
    this.schemaBuilderProvider = schemaBuilderProvider;
  }

  public static MembersInjector<Socket> create(Provider<SchemaBuilder> schemaBuilderProvider) {
    return new SocketSchemaInjector(schemaBuilderProvider);
  }

  @InjectedFieldSignature("net.quaritor.ixlavex.ipc.model.Socket.schemaBuilder")
  public static void injectSchemaBuilder(Socket socket, SchemaBuilder schemaBuilder) {
    socket.schemaBuilder = schemaBuilder;
  }

  @Override
  public void injectMembers(Socket instance) {
    // get() is called on every injection, so whether sockets share one builder depends on how the
    // provider is bound.
    injectSchemaBuilder(instance, schemaBuilderProvider.get());
  }
}
