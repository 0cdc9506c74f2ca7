/*
 * Immutable holder for one run request, bundling the title, launch data and level so they travel
 * together as a single value.
 */
package app.render;

/** A run request as read from files/run_request.txt: the title, its launch data and content level. */
public final class LaunchArgs {
    public final Object title;
    public final String launchData;
    public final String level;

    public LaunchArgs(Object title, String launchData, String level) {
        this.title = title;
        this.launchData = launchData;
        this.level = level;
    }
}
