/* Stand-in for IronSource's ad info (an ad service's type): the stand-in's ads carry none. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
