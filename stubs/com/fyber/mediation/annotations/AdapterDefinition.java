/*
 * Stand-in for the mediation SDK's adapter annotation (Fyber, an ad service). It is kept at run
 * time: MediationAdapterStarter takes the adapters that carry it, under its name.
 */
package com.fyber.mediation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterDefinition {

    String name();

    String version();

    int apiVersion();

    String[] sdkFeatures();
}
