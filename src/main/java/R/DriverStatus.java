/*
 * Works out three flags from the installed driver packages and the game's library files.
 * needsSetup holds when a module is installed, every required library is ready and no compat id is
 * missing. hasDriver holds when no module is installed. enabled holds when a module is installed
 * but some library is not ready. refreshDrivers recomputes all three, together with the missing-id
 * list, and does nothing when ConfigFlags.usesDrivers is off.
 */
package R;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Driver installation and whether it is enough.</p>
 */
public abstract class DriverStatus {
    public static volatile boolean needsSetup;

    public static volatile boolean hasDriver;

    public static volatile boolean enabled;
    public static final String marker = "" + (char) 980 + "" + (char) 28;
    public static final boolean fullyReady;
    /**
     * Holds the result of DlcManager.findMissingCompatIds, read as a List; it must be empty for
     * needsSetup.
     */
    public static volatile Object activeDrivers;

    static {
        fullyReady = ConfigFlags.usesDrivers;
        activeDrivers = kotlin.collections.EmptyList.INSTANCE;
    }

    public static void refreshDrivers(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        if (!fullyReady) {
            return;
        }
        // moduleInstalled turns true as soon as any listed package has its info flag set.
        List modules = DlcManager.listPackages(context);
        boolean moduleInstalled = false;
        if (!modules.isEmpty()) {
            Iterator it = modules.iterator();
            while (it.hasNext()) {
                if (((FileRef) it.next()).info.flag) {
                    moduleInstalled = true;
                    break;
                }
            }
        }
        boolean allLibrariesReady = true;
        if (fullyReady) {
            ArrayList requiredLibraries = ConfigFlags.flavors;
            // When no flavors are listed, allLibrariesReady stays true.
            boolean allReady = requiredLibraries != null && !requiredLibraries.isEmpty();
            if (allReady) {
                Iterator it_requiredLibraries = requiredLibraries.iterator();
                while (it_requiredLibraries.hasNext()) {
                    boolean isLibraryReady = GameLibraries.isLibraryReady(context, ((ConfigFlags) it_requiredLibraries.next()).id);
                    if (!isLibraryReady) {
                        allLibrariesReady = false;
                        break;
                    }
                }
            }
        }
        else if (GameLibraries.debugEnabled && GameLibraries.findLibraryFiles(context, "").isEmpty())
            allLibrariesReady = false;

        activeDrivers = !moduleInstalled && !fullyReady ? kotlin.collections.EmptyList.INSTANCE : DlcManager.findMissingCompatIds(modules);

        DriverStatus.needsSetup = moduleInstalled && allLibrariesReady && ((List) activeDrivers).isEmpty();
        DriverStatus.hasDriver = fullyReady && !moduleInstalled;
        enabled = moduleInstalled && !allLibrariesReady;


    }

}
