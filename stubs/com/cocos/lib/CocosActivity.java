// Stand-in for the Cocos engine's activity (the engine is not rebuilt here): a plain Activity that
// games extend; it starts no renderer and no script engine.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
