package dsl.builders;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.i1_2;
import kotlin.m1_2;

import meta.DocumentedMarker;
import meta.RetentionKind;
import meta.RetentionMarker;

@DocumentedMarker
@RetentionMarker(RetentionKind.BINARY)
@Documented
@Retention(RetentionPolicy.CLASS)
@i1_2
@m1_2(version = "1.3")
public @interface ContractMarker {
}
