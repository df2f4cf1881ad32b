/*
 * Gives the shared CoreManager singleton typed as CoreApp and bound to MyApplication.
 */
package pridania.user.utils;

import pridania.user.MyApplication;

public class CoreApp extends CoreManager<MyApplication> {

    public CoreApp(MyApplication pApplication) {
        super(pApplication);
    }

    /**
     * Casts whichever instance was constructed last, and returns null before any exists.
     */
    public static CoreApp getInstance() {
        return (CoreApp) CoreManager.getInstance();
    }
}
