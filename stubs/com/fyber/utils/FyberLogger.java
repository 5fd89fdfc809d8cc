/*
 * Stand-in for the mediation SDK's logger under its other name (Fyber, an ad service): Logger.
 */
package com.fyber.utils;

public class FyberLogger extends Logger {
}
