/* Stand-in for IronSource's error (an ad service's type). */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
