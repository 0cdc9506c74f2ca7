package R;

import android.app.Activity;
import android.content.Intent;

import com.mw2.recomp.GameActivity;

import java.io.File;

/**
 * Writes a run request, opens GameActivity, then runs task.
 */
public final class RunRequestTask implements d0.a_2 {

    public RunRequestTask(BuildFlavor  a, String  b, String  c, Activity  d, d0.a_2 e) { title = a; launchArgs = b; mapName = c; activity = d; task = e; }

    public final Activity activity;
    public final BuildFlavor title;
    public final String launchArgs;
    public final String mapName;
    public final d0.a_2 task;

    @Override
    public final Object a() {
        BuildFlavor buildFlavor = this.title;
        String str = this.launchArgs;
        String str2 = this.mapName;
        Activity activity2 = this.activity;
        d0.a_2 task = this.task;
        DiscVerifier.busy = true;
        // Written to a .part file and then renamed, so run_request.txt is never read half written.
        // It holds three newline-terminated lines: flavor, launch args, map name.
        File file = new File(activity2.getFilesDir(), "run_request.txt.part");
        b0.m_2.e0(file, buildFlavor.name() + "\n" + str + "\n" + str2 + "\n");
        file.renameTo(new File(activity2.getFilesDir(), "run_request.txt"));
        activity2.startActivity(new Intent(activity2, GameActivity.class));
        task.a();
        return S.f_2.c;
    }
}
