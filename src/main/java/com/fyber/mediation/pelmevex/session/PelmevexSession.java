package com.fyber.mediation.pelmevex.session;

import com.fyber.mediation.pelmevex.PelmevexAdapter;

/**
 * Singleton that keeps the Pelmevex adapter reachable from the video helper activity.
 */
public class PelmevexSession {
	
	/**** singleton code ****/	
	private static PelmevexSession instance = null;	
	private PelmevexSession() {}
	/**
	 * Synchronized so that concurrent first calls create exactly one instance; every later call
	 * returns that same object.
	 */
	public static synchronized PelmevexSession getInstance() {		
		if (instance == null) {
			instance = new PelmevexSession();
		}
		return instance;
	}
	
	/**** instance data ****/
	
	private PelmevexAdapter adapter;
	
	
	/**
	 * @return the Pelmevex Adapter holding the active Ad (if such exists)
	 */
	public final PelmevexAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * @param adapter the adapter to set
	 */
	public final void setAdapter(PelmevexAdapter adapter) {
		// The helper activity reads this adapter in onCreate, so it must be set before that
		// activity is launched.
		this.adapter = adapter;
	}

}
