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
    public static final String marker = "" + m0.r_2.R(980) + "" + m0.r_2.R(28);
    public static final boolean fullyReady;
    public static volatile Object activeDrivers;

    static {
        ConfigFlags.Companion.getClass();
        fullyReady = ConfigFlags.usesDrivers;
        activeDrivers = T.r_2.a;
    }

    public static void refreshDrivers(Context context) {
        e0.f_2.e(context, "context");
        if (!fullyReady) {
            return;
        }
        List modules = DlcManager.listPackages(context);
        boolean moduleInstalled = false;
        if (!modules.isEmpty()) {
            Iterator it = modules.iterator();
            while (it.hasNext()) {
                if (((FileRef) it.next()).info.installed) {
                    moduleInstalled = true;
                    break;
                }
            }
        }
        boolean allLibrariesReady = true;
        if (fullyReady) {
            ConfigFlags.Companion.getClass();
            ArrayList requiredLibraries = ConfigFlags.libraries;
            boolean allReady = requiredLibraries == null || !requiredLibraries.isEmpty();
            if (allReady) {
                Iterator it_requiredLibraries = requiredLibraries.iterator();
                while (it_requiredLibraries.hasNext()) {
                    boolean isLibraryReady = GameLibraries.isLibraryReady(context, ((ConfigFlags) it_requiredLibraries.next()).name);
                    if (!isLibraryReady) {
                        allLibrariesReady = false;
                        break;
                    }
                }
            }
        }
        else if (GameLibraries.debugEnabled && GameLibraries.findLibraryFiles(context, "").isEmpty())
            allLibrariesReady = false;

        activeDrivers = !moduleInstalled && !fullyReady ? T.r_2.a : DlcManager.listMissions(modules);

        DriverStatus.needsSetup = moduleInstalled && allLibrariesReady && ((List) activeDrivers).isEmpty();
        DriverStatus.hasDriver = fullyReady && !moduleInstalled;
        enabled = moduleInstalled && !allLibrariesReady;


    }

}
