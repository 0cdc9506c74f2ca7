package R;

/**
 * <p>A time window that further activity keeps open.</p>
 */
public final class Throttle {


    public long window = 0L;
    public boolean active;

    public long end, start, deadline;


    /** When the window stops counting as active: never until a deadline is set, then no sooner than 70 past its end. */
    public final long expiry() {
        long deadline = this.deadline;
        return deadline != Long.MAX_VALUE ? Math.max(deadline, this.end + 70) : Long.MAX_VALUE;
    }

    public final boolean isActiveAt(long time) {
        return this.active && time < expiry();
    }

    /** Extends an open window to now, or opens a new one at now unless {@code skipStart} is set. */
    public final void update(long now, boolean skipStart) {
        if (this.active && now >= expiry()) {
            this.active = false;
        }
        if (this.active) {
            this.end = Math.max(now, this.start + this.window);
            this.deadline = Long.MAX_VALUE;
        } else if (!skipStart) {
            this.active = true;
            this.start = now;
            this.end = now + this.window;
            this.deadline = Long.MAX_VALUE;
        }

    }
}
