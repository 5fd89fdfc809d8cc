package com.fyber.mediation;

/**
 * Define an object which can be 'launched'
 */
public interface Startable {

    /**
     * @return <code>true</code> if the user of {@link Startable} can launch it
     */
    boolean isReady();

    /**
     * "Launches" the object
     */
    void launch();
}
