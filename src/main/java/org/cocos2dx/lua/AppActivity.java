/*
 * Adds nothing to PlatformActivity; all of this activity's behaviour is inherited.
 */
package org.cocos2dx.lua;

import com.galritra.PlatformActivity;

public class AppActivity extends PlatformActivity {
}
