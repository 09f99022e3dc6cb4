/*
 * A single shared registry that builds BaseAuthorize subclasses by reflection, optionally keeps
 * them in authCaches, and forwards authorize, share and listener calls to them.
 */
package com.sina.wabei.share;

import android.app.Activity;

import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.share.listener.AuthListener;

import java.util.HashMap;

public class AuthorizeManager<T extends BaseAuthorize> {

    private final static AuthorizeManager instance = new AuthorizeManager();

    /**
     * Keys join the class name and the key with no separator: com.x.Auth with key "wx" is stored
     * as "com.x.Authwx".
     */
    public HashMap<String, T> authCaches = new HashMap<>();

    private AuthorizeManager() {
    }

    public static AuthorizeManager get() {
        return instance;
    }

    /**
     * The class needs a public (Activity, String) constructor. Any reflection error, or a null
     * class, returns null, and the callers below then do nothing.
     */
    public T getInstance(Activity ac, Class<T> classT, String key, Boolean cache) {
        String className = classT != null ? classT.getName() : "";
        T t;
        if (cache && authCaches.containsKey(className + key)) {
            t = authCaches.get(className + key);
        } else {
            try {
                // A cached instance is built only once, so later calls with another Activity get
                // the object built for the first one.
                t = classT.getConstructor(Activity.class, String.class).newInstance(ac, key);
                if (cache) {
                    authCaches.put(className + key, t);
                }
            } catch (Exception e) {
                t = null;
            }
        }
        return t;
    }

    /**
     * Always builds a new, uncached object, so a listener set through setAuthListener does not
     * reach it.
     */
    public T getInstance(Activity ac, Class<T> classT, String key) {
        return getInstance(ac, classT, key, false);
    }

    public void authorize(Activity ac, Class<T> classT, String key) {
        // These helpers share the cached instance, so a listener set here reaches authorize.
        T t = getInstance(ac, classT, key, true);
        if (t != null) {
            t.authorize(ac);
        }
    }

    public void share(Activity ac, Class<T> classT, String key, int flag, ShareInfo shareInfo, Runnable runnable) {
        T t = getInstance(ac, classT, key, true);
        if (t != null) {
            t.share(ac, flag, shareInfo,runnable);
        }
    }

    public void setAuthListener(Activity ac, Class<T> classT, String key, AuthListener listener) {
        T t = getInstance(ac, classT, key, true);
        if (t != null) {
            t.setAuthListener(listener);
        }
    }
}
