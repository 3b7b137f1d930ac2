/*
 * Declares the DSL marker annotation used on the contract types, kept in class files but hidden
 * from runtime reflection by CLASS and BINARY retention.
 */
package dsl.builders;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.DslMarker;
import kotlin.SinceKotlin;


@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.BINARY)
@Documented
@Retention(RetentionPolicy.CLASS)
@DslMarker
@SinceKotlin(version = "1.3")
public @interface ContractMarker {
}
