package com.pelmevex.android.service.events;

/** A listener that the service hands to ad workflows. */
public interface EventListener {
}
