/*
 * Starts a game run by writing a three-line request file and opening GameActivity, first asking
 * for the player name if that has never been asked. launchWithPlayerName builds the task and
 * either runs it at once or shows a name dialog. That dialog's OK button, through
 * DialogClickListener mode 1, saves the name and then runs the task. invoke marks DiscVerifier
 * busy, writes the request, starts the game and then calls the afterStart hook.
 */
package R;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mw2.recomp.GameActivity;

import java.io.File;

public final class RunRequestTask implements Function0<Unit> {

    /**
     * title holds the flavor, launchArgs the mode string and mapName the args string passed to
     * launchWithPlayerName.
     */
    public RunRequestTask(ConfigFlags  flavor, String  args, String  map, Activity  host, Function0<Unit> afterStart) { title = flavor; launchArgs = args; mapName = map; activity = host; task = afterStart; }

    public final Activity activity;
    public final ConfigFlags title;
    public final String launchArgs;
    public final String mapName;
    public final Function0<Unit> task;

    /**
     * Asks for the player name once ("playerNameAsked"), then writes the run request and starts
     * the game; mode becomes the launch arguments, args the map, and afterStart runs once the game
     * is started.
     */
    public static void launchWithPlayerName(Activity activity, ConfigFlags flavor, String mode, String args, Function0<Unit> afterStart) {
        SettingsStore store = new SettingsStore(activity);
        // A null mode or args becomes an empty string, so the request file always has all three
        // lines.
        RunRequestTask task = new RunRequestTask(flavor, mode == null ? "" : mode, args == null ? "" : args, activity, afterStart);
        if (store.getPrefs().getBoolean("playerNameAsked", false)) {
            task.invoke();
            return;
        }
        EditText name = new EditText(activity);
        name.setText(store.getPlayerName());
        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setTitle(com.mw2.recomp.R.string.player_name_title);
        dialog.setView(name);
        dialog.setPositiveButton(com.mw2.recomp.R.string.ok, new DialogClickListener(store, name, task, 1));
        // Cancel leaves playerNameAsked unset and starts nothing, so the same dialog appears on
        // the next launch.
        dialog.setNegativeButton(com.mw2.recomp.R.string.cancel, null);
        dialog.show();
    }

    public static void launchWithPlayerName(Activity activity, ConfigFlags flavor, String mode, String args) {
        launchWithPlayerName(activity, flavor, mode, args, () -> Unit.INSTANCE);
    }

    @Override
    public final Unit invoke() {
        ConfigFlags buildFlavor = this.title;
        String launchArgs = this.launchArgs;
        String mapName = this.mapName;
        Activity activity = this.activity;
        Function0<Unit> task = this.task;
        DiscVerifier.busy = true;
        // The request is first written to a .part file and then renamed, so run_request.txt only
        // appears once the write has finished.
        File file = new File(activity.getFilesDir(), "run_request.txt.part");
        // For example, flavor X, args "-x" and map "mp_a" give the content "X\n-x\nmp_a\n".
        FilesKt.writeText(file, buildFlavor.name() + "\n" + launchArgs + "\n" + mapName + "\n", Charsets.UTF_8);
        file.renameTo(new File(activity.getFilesDir(), "run_request.txt"));
        // The game activity is started only after the file is in place, and afterStart runs after
        // startActivity returns.
        activity.startActivity(new Intent(activity, GameActivity.class));
        task.invoke();
        return Unit.INSTANCE;
    }
}
