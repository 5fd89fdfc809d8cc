package com.fyber.mediation;

/**
 * Versions of the mediation annotations and their compiler
 */
public final class AnnotationsInfo {

    public static final String ANNOTATIONS_VERSION = "1.3.0";
    /**
     * Keep in line with the 'fyber-annotations-compiler' 1.4.+ requirement logged by
     * MediationCoordinator.
     */
    public static final String ANNOTATIONS_COMPILER_VERSION = "1.4.0";
}
