package app.inject

/** Marks an assisted factory interface that Dagger implements. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class FactoryComponent
