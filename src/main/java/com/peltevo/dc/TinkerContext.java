/*
 * Serves as the Tinker entry point that names MyApplication as the delegate class the loader
 * instantiates.
 */
package com.peltevo.dc;

import com.tencent.tinker.loader.app.TinkerApplication;

public class TinkerContext extends TinkerApplication {

    public TinkerContext() {
        super(7, "com.peltevo.dc.MyApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
