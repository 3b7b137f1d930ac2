package app.logging

/** Marks a method that the socket's host app calls by name. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class SocketMethod
