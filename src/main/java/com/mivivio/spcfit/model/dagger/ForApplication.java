/*
 * Runtime-retained Dagger qualifier: an injection point marked with it matches only bindings
 * carrying the same mark.
 */
package com.mivivio.spcfit.model.dagger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {}
