/*
 * Real Application entry point: TinkerApplication gets all patch types enabled, App as the
 * delegate class, TinkerLoader as the loader and load verification turned off.
 */
package com.sina.wabei;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL,
                "com.sina.wabei.App",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
