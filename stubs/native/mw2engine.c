/*
 * Stand-in for the native game engine (libmw2engine.so, loaded by com.mw2.recomp.NativeBridge).
 * The real engine is a recompiled console game with its renderer, audio, input, LAN and relay
 * networking; none of that is rebuilt here. This library does the plain work the app's callers rely
 * on, computed from their arguments:
 *  - installs copy a folder, or unpack an Xbox disc image (XDVDFS), into the game folder with real
 *    progress and cancel; a game folder holds the game when it has a .xex executable at its top;
 *  - options are kept and reported; a started game "presents" frames at its FPS limit while it has
 *    a surface and is not paused (the picture probe sees a picture with draws then, a blank one
 *    without a surface), and stats/session/performance are computed from that, the time played
 *    and the input seen; it runs the executable of the title whose game library it loaded;
 *  - the log is files/game.log (files/launcher.log for the launcher, which has no game activity);
 *    each run starts with "===== new run, pid N =====", and a run stopped before its first frame
 *    ends with a fault section naming its last step (the surface, or the swapchain once it had one);
 *  - a driver is a library file in a folder; the self-test writes result=pass|fail:why for it;
 *  - console commands act on this library's own state; the LAN games and the players to invite are
 *    the lines of files/lan_games.txt and files/players.txt (none when absent), and joins and
 *    invites are logged;
 *  - it reads no update format: an update or DLC package is taken as the whole updated file.
 * Callbacks go to the NativeListener held by NativeBridge.
 */
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define PATH 4096
#define MAX_OPTIONS 160

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char log_path[PATH];
static char options_key[MAX_OPTIONS][64];
static char *options_value[MAX_OPTIONS];
static int option_count;

static volatile long long install_done, install_total;
static volatile int install_cancel;
static char install_stage[512] = "idle";

static char files_dir[PATH], game_library[PATH], status_text[1024], driver_dir[PATH], driver_lib[256];
static int started, paused, has_surface, surface_w, surface_h, picture_settled, trim_level;
static float display_hz;
static double active_before, active_since; /* seconds the picture has been presented */
static double started_at;

static long long touch_events, pad_events, look_events, gyro_events;
static int touch_buttons, touch_lt, touch_rt, pad_buttons[4], pad_enabled = 1, pads_connected;
static float look_deg_x, look_deg_y, gyro_yaw, gyro_pitch;
static float look_deg_per_px = 1.0f, look_vert_deg_per_px = 1.0f, look_aim = 1.0f;
static int gyro_mode;
static char console_map[128];

/* ---------- small helpers ---------- */

static double now_s(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static const char *option(const char *key) {
    for (int i = 0; i < option_count; i++)
        if (strcmp(options_key[i], key) == 0) return options_value[i];
    return "";
}

static void set_option(const char *key, const char *value) {
    int i = 0;
    while (i < option_count && strcmp(options_key[i], key) != 0) i++;
    if (i == MAX_OPTIONS) return;
    if (i == option_count) {
        snprintf(options_key[i], sizeof options_key[i], "%s", key);
        option_count++;
    }
    free(options_value[i]);
    options_value[i] = strdup(value);
}

static int presenting(void) { return started && has_surface && !paused; }

static double active_seconds(void) {
    return active_before + (presenting() ? now_s() - active_since : 0);
}

/* Call before anything that changes presenting(). */
static void settle(void) {
    if (presenting()) active_before += now_s() - active_since;
    active_since = now_s();
}

static float fps_target(void) {
    int limit = atoi(option("MW2_FPS_LIMIT"));
    if (limit > 0 && strcmp(option("MW2_FPS_AUTO"), "1") != 0) return (float) limit;
    return display_hz > 0 ? display_hz : 60.0f;
}

static double frames_presented(void) { return active_seconds() * fps_target(); }

static void log_line(int important, const char *fmt, ...) {
    if (!log_path[0]) return;
    FILE *f = fopen(log_path, "a");
    if (!f) return;
    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    fprintf(f, "%02d:%02d:%02d %s ", tm.tm_hour, tm.tm_min, tm.tm_sec, important ? "!" : "-");
    va_list ap;
    va_start(ap, fmt);
    vfprintf(f, fmt, ap);
    va_end(ap);
    fputc('\n', f);
    fclose(f);
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring out(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

/* Calls NativeListener.name(sig) on the listener NativeBridge holds, if any. */
static void notify(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass bridge = (*env)->FindClass(env, "com/mw2/recomp/NativeBridge");
    if (!bridge) { (*env)->ExceptionClear(env); return; }
    jfieldID fid = (*env)->GetStaticFieldID(env, bridge, "listener", "Lcom/mw2/recomp/NativeListener;");
    if (!fid) { (*env)->ExceptionClear(env); return; }
    jobject listener = (*env)->GetStaticObjectField(env, bridge, fid);
    if (!listener) return;
    jclass type = (*env)->FindClass(env, "com/mw2/recomp/NativeListener");
    jmethodID m = type ? (*env)->GetMethodID(env, type, name, sig) : NULL;
    if (!m) { (*env)->ExceptionClear(env); return; }
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, listener, m, ap);
    va_end(ap);
}

static void notify_text(JNIEnv *env, const char *name, const char *text) {
    jstring s = out(env, text);
    notify(env, name, "(Ljava/lang/String;)V", s);
}

static int mkdirs(const char *path) {
    char tmp[PATH];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++)
        if (*p == '/') { *p = 0; mkdir(tmp, 0755); *p = '/'; }
    return mkdir(tmp, 0755) == 0 || errno == EEXIST ? 0 : -1;
}

static int is_dir(const char *p) { struct stat st; return stat(p, &st) == 0 && S_ISDIR(st.st_mode); }

static long long file_size(const char *p) {
    struct stat st;
    return stat(p, &st) == 0 && S_ISREG(st.st_mode) ? (long long) st.st_size : -1;
}

static const char *base_name(const char *p) { const char *s = strrchr(p, '/'); return s ? s + 1 : p; }

static int ends_with_ci(const char *s, const char *suffix) {
    size_t a = strlen(s), b = strlen(suffix);
    return a >= b && strcasecmp(s + a - b, suffix) == 0;
}

/* A game folder holds the game when it has an executable (.xex) at its top. */
static int find_executable(const char *dir, char *name, size_t len) {
    DIR *d = opendir(dir);
    if (!d) return 0;
    struct dirent *e;
    int found = 0;
    while (!found && (e = readdir(d)))
        if (ends_with_ci(e->d_name, ".xex")) { snprintf(name, len, "%s", e->d_name); found = 1; }
    closedir(d);
    return found;
}

/* Copies n bytes from fd at offset to path, counting progress; 1 = cancelled, -1 = error. */
static int copy_range(int in, long long offset, long long n, const char *path, char *err, size_t errlen) {
    int o = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (o < 0) { snprintf(err, errlen, "cannot write %s: %s", path, strerror(errno)); return -1; }
    char buf[1 << 16];
    while (n > 0) {
        if (install_cancel) { close(o); unlink(path); return 1; }
        ssize_t want = n < (long long) sizeof buf ? (ssize_t) n : (ssize_t) sizeof buf;
        ssize_t r = pread(in, buf, want, offset);
        if (r <= 0) { snprintf(err, errlen, "read error in the source at %lld", offset); close(o); return -1; }
        if (write(o, buf, r) != r) { snprintf(err, errlen, "cannot write %s: %s", path, strerror(errno)); close(o); return -1; }
        offset += r; n -= r;
        install_done += r;
    }
    close(o);
    return 0;
}

/* ---------- XDVDFS (Xbox disc image) reading ---------- */

typedef struct {
    int fd;
    long long base;
    const char *target;     /* NULL: only count the bytes */
    const char *compare;    /* non-NULL: count the files found in this folder with the same size */
    int missing_only;       /* with compare: count those not found there instead */
    const char *languages;  /* non-NULL: only paths with one of these comma-separated folder names */
    int top_only;           /* only the files at the top of the image */
    long long files;
    char err[512];
} Walk;

static const long long partitions[] = {0, 0x2080000LL, 0xFD90000LL, 0x18300000LL};

static int xdvdfs_open(int fd, long long *base, uint32_t *root, uint32_t *size) {
    for (unsigned i = 0; i < sizeof partitions / sizeof *partitions; i++) {
        unsigned char h[28];
        if (pread(fd, h, sizeof h, partitions[i] + 0x10000) == (ssize_t) sizeof h
            && memcmp(h, "MICROSOFT*XBOX*MEDIA", 20) == 0) {
            *base = partitions[i];
            *root = h[20] | h[21] << 8 | h[22] << 16 | (uint32_t) h[23] << 24;
            *size = h[24] | h[25] << 8 | h[26] << 16 | (uint32_t) h[27] << 24;
            return 1;
        }
    }
    return 0;
}

static int language_path(const char *languages, const char *path) {
    char list[256];
    snprintf(list, sizeof list, "%s", languages);
    for (char *save = NULL, *code = strtok_r(list, ",", &save); code; code = strtok_r(NULL, ",", &save)) {
        size_t n = strlen(code);
        for (const char *p = path; (p = strchr(p, '/')); p++)
            if (n && strncasecmp(p + 1, code, n) == 0 && p[1 + n] == '/') return 1;
        if (n && strncasecmp(path, code, n) == 0 && path[n] == '/') return 1;
    }
    return 0;
}

static int walk_dir(Walk *w, uint32_t sector, uint32_t size, const char *rel, int depth);

static int walk_node(Walk *w, const unsigned char *t, uint32_t size, uint32_t off, const char *rel, int depth, int guard) {
    if (off + 14 > size || guard > 4096) return 0;
    uint16_t left = t[off] | t[off + 1] << 8, right = t[off + 2] | t[off + 3] << 8;
    if (left == 0xFFFF) return 0;
    int r;
    if (left && (r = walk_node(w, t, size, left * 4u, rel, depth, guard + 1))) return r;
    uint32_t sec = t[off + 4] | t[off + 5] << 8 | t[off + 6] << 16 | (uint32_t) t[off + 7] << 24;
    uint32_t len = t[off + 8] | t[off + 9] << 8 | t[off + 10] << 16 | (uint32_t) t[off + 11] << 24;
    int attr = t[off + 12], nlen = t[off + 13];
    if (off + 14 + nlen > size) return 0;
    char name[256], path[PATH];
    memcpy(name, t + off + 14, nlen);
    name[nlen] = 0;
    if (strchr(name, '/') || strcmp(name, ".") == 0 || strcmp(name, "..") == 0) {
        snprintf(w->err, sizeof w->err, "the disc image has a bad name: %s", name);
        return -1;
    }
    snprintf(path, sizeof path, "%s%s%s", rel, *rel ? "/" : "", name);
    if (attr & 0x10) {
        if (!w->top_only && len && (r = walk_dir(w, sec, len, path, depth + 1))) return r;
    } else if (!w->languages || language_path(w->languages, path)) {
        if (w->compare) {
            char there[PATH];
            snprintf(there, sizeof there, "%s/%s", w->compare, path);
            w->files += (file_size(there) == (long long) len) != (w->missing_only != 0);
            return right ? walk_node(w, t, size, right * 4u, rel, depth, guard + 1) : 0;
        } else if (!w->target) {
            install_total += len;
        } else {
            char dest[PATH];
            snprintf(dest, sizeof dest, "%s/%s", w->target, path);
            char *slash = strrchr(dest, '/');
            *slash = 0; mkdirs(dest); *slash = '/';
            snprintf(install_stage, sizeof install_stage, "unpacking %s", path);
            if ((r = copy_range(w->fd, w->base + (long long) sec * 2048, len, dest, w->err, sizeof w->err))) return r;
        }
        w->files++;
    }
    if (right && (r = walk_node(w, t, size, right * 4u, rel, depth, guard + 1))) return r;
    return 0;
}

static int walk_dir(Walk *w, uint32_t sector, uint32_t size, const char *rel, int depth) {
    if (depth > 32 || size > (16u << 20)) { snprintf(w->err, sizeof w->err, "the disc image's folder %s is damaged", rel); return -1; }
    unsigned char *t = malloc(size);
    if (!t) return -1;
    int r = 0;
    if (pread(w->fd, t, size, w->base + (long long) sector * 2048) != (ssize_t) size) {
        snprintf(w->err, sizeof w->err, "the disc image is cut short");
        r = -1;
    } else {
        r = walk_node(w, t, size, 0, rel, depth, 0);
    }
    free(t);
    return r;
}

/* Counts (target NULL) or unpacks the image at path; returns 1 cancelled, -1 error, 2 not an image. */
static int walk_image(const char *path, Walk *w) {
    w->fd = open(path, O_RDONLY);
    if (w->fd < 0) { snprintf(w->err, sizeof w->err, "cannot open %s: %s", path, strerror(errno)); return -1; }
    uint32_t root, size;
    int r = 2;
    if (xdvdfs_open(w->fd, &w->base, &root, &size)) r = walk_dir(w, root, size, "", 0);
    close(w->fd);
    return r;
}

/* Copies (or counts, target NULL) a folder tree. */
static int copy_tree(const char *src, const char *target, const char *rel, Walk *w) {
    char dir[PATH];
    snprintf(dir, sizeof dir, "%s%s%s", src, *rel ? "/" : "", rel);
    DIR *d = opendir(dir);
    if (!d) { snprintf(w->err, sizeof w->err, "cannot read %s: %s", dir, strerror(errno)); return -1; }
    struct dirent *e;
    int r = 0;
    while (!r && (e = readdir(d))) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        char sub[PATH], from[PATH];
        snprintf(sub, sizeof sub, "%s%s%s", rel, *rel ? "/" : "", e->d_name);
        snprintf(from, sizeof from, "%s/%s", src, sub);
        if (is_dir(from)) {
            if (!w->top_only) r = copy_tree(src, target, sub, w);
            continue;
        }
        long long n = file_size(from);
        if (n < 0 || (w->languages && !language_path(w->languages, sub))) continue;
        if (w->compare) {
            char there[PATH];
            snprintf(there, sizeof there, "%s/%s", w->compare, sub);
            w->files += (file_size(there) == n) != (w->missing_only != 0);
            continue;
        }
        if (!target) { install_total += n; w->files++; continue; }
        char dest[PATH];
        snprintf(dest, sizeof dest, "%s/%s", target, sub);
        char *slash = strrchr(dest, '/');
        *slash = 0; mkdirs(dest); *slash = '/';
        snprintf(install_stage, sizeof install_stage, "copying %s", sub);
        int in = open(from, O_RDONLY);
        if (in < 0) { snprintf(w->err, sizeof w->err, "cannot open %s", from); r = -1; break; }
        r = copy_range(in, 0, n, dest, w->err, sizeof w->err);
        close(in);
        w->files++;
    }
    closedir(d);
    return r;
}

/* Unpacks or copies source into target: count first, then write. NULL on success. */
static const char *install(const char *source, const char *target, int top_only, const char *languages, char *err, size_t errlen) {
    install_cancel = 0;
    install_done = install_total = 0;
    snprintf(install_stage, sizeof install_stage, "reading %s", base_name(source));
    if (mkdirs(target) != 0) { snprintf(err, errlen, "cannot make the folder %s", target); return err; }
    Walk w = {0};
    w.top_only = top_only;
    w.languages = languages;
    int folder = is_dir(source), r;
    r = folder ? copy_tree(source, NULL, "", &w) : walk_image(source, &w);
    if (r == 2) {
        /* Not a disc image: the file itself is copied into the folder. */
        long long n = file_size(source);
        if (n < 0 || languages) { snprintf(err, errlen, "%s is not an Xbox disc image", base_name(source)); return err; }
        install_total = n;
        char dest[PATH];
        snprintf(dest, sizeof dest, "%s/%s", target, base_name(source));
        snprintf(install_stage, sizeof install_stage, "copying %s", base_name(source));
        int in = open(source, O_RDONLY);
        r = in < 0 ? -1 : copy_range(in, 0, n, dest, w.err, sizeof w.err);
        if (in >= 0) close(in); else snprintf(w.err, sizeof w.err, "cannot open %s", source);
    } else if (r == 0) {
        if (languages && w.files == 0) { snprintf(err, errlen, "%s has no files for %s", base_name(source), languages); return err; }
        w.files = 0;
        w.target = target;
        r = folder ? copy_tree(source, target, "", &w) : walk_image(source, &w);
    }
    if (r == 1) { snprintf(install_stage, sizeof install_stage, "cancelled"); snprintf(err, errlen, "cancelled"); return err; }
    if (r != 0) { snprintf(err, errlen, "%s", w.err); snprintf(install_stage, sizeof install_stage, "failed"); return err; }
    snprintf(install_stage, sizeof install_stage, "done");
    return NULL;
}

/* Writes the whole of src to dest through a temporary file. NULL on success. */
static const char *take_file(const char *src, const char *dest, char *err, size_t errlen) {
    long long n = file_size(src);
    if (n <= 0) { snprintf(err, errlen, "%s is missing or empty", src); return err; }
    char tmp[PATH];
    snprintf(tmp, sizeof tmp, "%s.part", dest);
    int in = open(src, O_RDONLY);
    if (in < 0) { snprintf(err, errlen, "cannot open %s", src); return err; }
    install_cancel = 0;
    int r = copy_range(in, 0, n, tmp, err, errlen);
    close(in);
    if (r == 0 && rename(tmp, dest) != 0) { snprintf(err, errlen, "cannot write %s", dest); r = -1; }
    return r == 0 ? NULL : err;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_mw2_recomp_NativeBridge_##name
#define LOCKED(...) do { pthread_mutex_lock(&lock); __VA_ARGS__; pthread_mutex_unlock(&lock); } while (0)

/* ---------- lifecycle ---------- */

FN(void, nativeInit)(JNIEnv *env, jobject self, jstring files, jstring ext, jstring cache, jstring libdir, jobject activity) {
    char *f = jstr(env, files), *x = jstr(env, ext), *l = jstr(env, libdir);
    LOCKED(
        snprintf(files_dir, sizeof files_dir, "%s", f);
        if (activity) { started = paused = has_surface = 0; active_before = 0; }
        snprintf(log_path, sizeof log_path, "%s/%s", f, activity ? "game.log" : "launcher.log");
        log_line(0, "===== new run, pid %d =====", (int) getpid());
        log_line(0, "engine stand-in: files %s, external files %s, native libraries %s", f, x, l));
    free(f); free(x); free(l);
}

FN(jstring, nativeLoadGame)(JNIEnv *env, jobject self, jstring path) {
    char *p = jstr(env, path), err[PATH + 64] = "";
    unsigned char magic[4] = {0};
    int fd = open(p, O_RDONLY);
    if (fd < 0) snprintf(err, sizeof err, "cannot open %s: %s", p, strerror(errno));
    else if (read(fd, magic, 4) != 4 || memcmp(magic, "\177ELF", 4) != 0) snprintf(err, sizeof err, "%s is not a shared library", base_name(p));
    if (fd >= 0) close(fd);
    LOCKED(
        if (!err[0]) snprintf(game_library, sizeof game_library, "%s", p);
        log_line(err[0] != 0, "game library %s: %s", p, err[0] ? err : "loaded"));
    free(p);
    return out(env, err);
}

FN(jboolean, nativeGameInstalled)(JNIEnv *env, jobject self, jstring dir) {
    char *d = jstr(env, dir), name[256];
    int found = find_executable(d, name, sizeof name);
    free(d);
    return found;
}

/* The titles: the game library built for each and the executable it runs. */
static const char *const titles[][2] = {{"libspgame.so", "default.xex"}, {"libmpgame.so", "default_mp.xex"}};

FN(jboolean, nativeStart)(JNIEnv *env, jobject self, jstring install_dir, jstring runtime_dir) {
    char *d = jstr(env, install_dir), *rt = jstr(env, runtime_dir), name[256] = "", path[PATH + 256];
    notify_text(env, "onStatus", "starting");
    int ok;
    LOCKED(for (unsigned i = 0; i < sizeof titles / sizeof *titles; i++)
               if (strcmp(base_name(game_library), titles[i][0]) == 0) snprintf(name, sizeof name, "%s", titles[i][1]));
    snprintf(path, sizeof path, "%s/%s", d, name);
    ok = *name ? file_size(path) >= 0 : find_executable(d, name, sizeof name);
    LOCKED(
        if (!ok) {
            snprintf(status_text, sizeof status_text, "the game folder %s holds no game executable (%s)", d, *name ? name : ".xex");
        } else {
            mkdirs(rt);
            settle();
            started = 1;
            started_at = now_s();
            snprintf(status_text, sizeof status_text, "running %s", name);
            for (int i = 0; i < option_count; i++) log_line(0, "option %s=%s", options_key[i], options_value[i]);
        }
        log_line(!ok, "start %s (runtime %s): %s", d, rt, status_text));
    notify_text(env, "onStatus", status_text);
    free(d); free(rt);
    return ok;
}

FN(jstring, nativeStatus)(JNIEnv *env, jobject self) {
    char s[1024];
    LOCKED(snprintf(s, sizeof s, "%s", status_text));
    return out(env, s);
}

FN(void, nativeRequestStop)(JNIEnv *env, jobject self) {
    LOCKED(settle();
           if (started && frames_presented() < 1)
               log_line(1, "---- the process is ending before its first frame, last step: %s", has_surface ? "swapchain" : "surface");
           started = 0; snprintf(status_text, sizeof status_text, "stopped"); log_line(0, "stop requested"));
}

FN(void, nativeSetPaused)(JNIEnv *env, jobject self, jboolean p) {
    LOCKED(settle(); paused = p; log_line(0, p ? "paused" : "resumed"));
}

FN(void, nativeRestoreMemory)(JNIEnv *env, jobject self) {
    LOCKED(trim_level = 0; log_line(0, "memory restored"));
}

FN(void, nativeTrimMemory)(JNIEnv *env, jobject self, jint level) {
    LOCKED(trim_level = level; log_line(0, "trim memory, level %d", level));
}

/* ---------- installs and updates ---------- */

FN(jstring, nativeInstall)(JNIEnv *env, jobject self, jstring source, jstring target, jboolean copy) {
    char *s = jstr(env, source), *t = jstr(env, target), err[1024];
    /* Without copy only the top of the image (the executable) is unpacked: the game reads the rest
       from the disc image it is given at start (MW2_DISC_IMAGE). */
    const char *e = install(s, t, !copy, NULL, err, sizeof err);
    LOCKED(log_line(e != NULL, "install %s into %s (%s): %s", s, t, copy ? "copy" : "top only", e ? e : "done"));
    free(s); free(t);
    return e ? out(env, e) : NULL;
}

/* How many of source's files are in target with the same size (missingOnly: how many are not). */
FN(jlong, nativeCopiedFiles)(JNIEnv *env, jobject self, jstring source, jstring target, jboolean missing_only) {
    char *s = jstr(env, source), *t = jstr(env, target);
    Walk w = {0};
    w.compare = t;
    w.missing_only = missing_only;
    int r = is_dir(s) ? copy_tree(s, NULL, "", &w) : walk_image(s, &w);
    if (r == 2) {
        char there[PATH];
        snprintf(there, sizeof there, "%s/%s", t, base_name(s));
        w.files = (file_size(there) == file_size(s)) != (missing_only != 0);
    }
    free(s); free(t);
    return w.files;
}

FN(jstring, nativeInstallProgress)(JNIEnv *env, jobject self, jlongArray values) {
    jlong v[2] = {install_done, install_total};
    if (values && (*env)->GetArrayLength(env, values) >= 2) (*env)->SetLongArrayRegion(env, values, 0, 2, v);
    return out(env, install_stage);
}

FN(void, nativeCancelInstall)(JNIEnv *env, jobject self) {
    install_cancel = 1;
}

FN(jstring, nativeApplyTu6)(JNIEnv *env, jobject self, jstring update, jstring output) {
    /* The output is the game folder (or the file itself): the update becomes its executable, default.xex. */
    char *u = jstr(env, update), *o = jstr(env, output), err[PATH + 64], target[PATH];
    snprintf(target, sizeof target, is_dir(o) ? "%s/default.xex" : "%s", o);
    const char *e = take_file(u, target, err, sizeof err);
    LOCKED(log_line(e != NULL, "title update %s into %s: %s", u, target, e ? e : "applied"));
    free(u); free(o);
    return e ? out(env, e) : NULL;
}

FN(jstring, nativeMakeUpdatedExecutable)(JNIEnv *env, jobject self, jstring source, jstring base, jstring output) {
    char *s = jstr(env, source), *b = jstr(env, base), *o = jstr(env, output), err[PATH + 64];
    const char *e = NULL;
    if (file_size(b) <= 0) { snprintf(err, sizeof err, "the executable to update, %s, is missing", b); e = err; }
    else e = take_file(s, o, err, sizeof err);
    LOCKED(log_line(e != NULL, "updated executable %s from %s over %s: %s", o, s, b, e ? e : "made"));
    free(s); free(b); free(o);
    return e ? out(env, e) : NULL;
}

/* Unpacks the disc's language folders (the voice packs) from the source (image or folder) into the game folder. */
FN(jstring, nativeInstallLanguages)(JNIEnv *env, jobject self, jstring source, jstring game_dir) {
    static const char languages[] = "spanish,french,german,italian,portuguese,polish,russian";
    char *s = jstr(env, source), *t = jstr(env, game_dir), err[1024];
    const char *e = *t ? install(s, t, 0, languages, err, sizeof err) : "no game folder is set";
    LOCKED(log_line(e != NULL, "language folders from %s into %s: %s", s, t, e ? e : "done"));
    free(s); free(t);
    return e ? out(env, e) : NULL;
}

/* ---------- options and console ---------- */

FN(void, nativeSetOption)(JNIEnv *env, jobject self, jstring key, jstring value) {
    char *k = jstr(env, key), *v = jstr(env, value);
    LOCKED(settle(); set_option(k, v));
    free(k); free(v);
}

FN(void, nativeApplyOption)(JNIEnv *env, jobject self, jstring key, jstring value) {
    char *k = jstr(env, key), *v = jstr(env, value);
    LOCKED(settle(); set_option(k, v); log_line(0, "option %s=%s (live)", k, v));
    free(k); free(v);
}

FN(void, nativeRunConsoleCommand)(JNIEnv *env, jobject self, jstring command) {
    char *c = jstr(env, command), reply[512], word[64] = "", arg[256] = "", rest[256] = "";
    sscanf(c, "%63s %255s %255[^\n]", word, arg, rest);
    pthread_mutex_lock(&lock);
    if (strcmp(word, "bots") == 0 && *arg) {
        set_option("MW2_BOTS", arg);
        snprintf(reply, sizeof reply, "bots: %d", atoi(arg));
    } else if (strcmp(word, "cg_fov") == 0 && *arg) {
        set_option("MW2_FOV", arg);
        snprintf(reply, sizeof reply, "cg_fov: %d", atoi(arg));
    } else if (strcmp(word, "map") == 0 && *arg) {
        snprintf(console_map, sizeof console_map, "%s", arg);
        snprintf(reply, sizeof reply, "map: %s", arg);
    } else if (strcmp(word, "launch") == 0 && *arg) {
        snprintf(reply, sizeof reply, "launching %s", arg);
    } else if (*word) {
        snprintf(reply, sizeof reply, "unknown command: %s", word);
    } else {
        snprintf(reply, sizeof reply, "empty command");
    }
    log_line(0, "console: %s -> %s", c, reply);
    pthread_mutex_unlock(&lock);
    notify_text(env, "onNotice", reply);
    if (strcmp(word, "launch") == 0 && *arg)
        notify(env, "onNextTitle", "(Ljava/lang/String;Ljava/lang/String;)V", out(env, arg), out(env, rest));
    free(c);
}

/* ---------- driver and picture ---------- */

static void driver_problem(char *why, size_t len) {
    why[0] = 0;
    if (!driver_dir[0] && !driver_lib[0]) return;
    char p[PATH + 256];
    snprintf(p, sizeof p, "%s/%s", driver_dir, driver_lib);
    unsigned char magic[4] = {0};
    int fd = open(p, O_RDONLY);
    if (fd < 0) snprintf(why, len, "the driver library %s is not in %s", driver_lib, driver_dir);
    else if (read(fd, magic, 4) != 4 || memcmp(magic, "\177ELF", 4) != 0) snprintf(why, len, "%s is not a driver library", driver_lib);
    if (fd >= 0) close(fd);
}

static void driver_name(char *s, size_t len) {
    if (driver_lib[0]) snprintf(s, len, "%s from %s", driver_lib, driver_dir);
    else snprintf(s, len, "the phone's own driver");
}

FN(void, nativeSelectDriver)(JNIEnv *env, jobject self, jstring dir, jstring lib) {
    char *d = jstr(env, dir), *l = jstr(env, lib), name[PATH];
    LOCKED(
        snprintf(driver_dir, sizeof driver_dir, "%s", d);
        snprintf(driver_lib, sizeof driver_lib, "%s", l);
        driver_name(name, sizeof name);
        log_line(0, "driver: %s", name));
    free(d); free(l);
}

FN(jstring, nativeDriverDescription)(JNIEnv *env, jobject self) {
    char s[PATH];
    LOCKED(driver_name(s, sizeof s));
    return out(env, s);
}

FN(void, nativeDriverSelfTest)(JNIEnv *env, jobject self, jstring report) {
    char *r = jstr(env, report), why[PATH], name[PATH];
    LOCKED(driver_problem(why, sizeof why); driver_name(name, sizeof name);
           log_line(why[0] != 0, "driver self-test of %s: %s", name, why[0] ? why : "pass"));
    FILE *f = fopen(r, "w");
    if (f) {
        if (why[0]) fprintf(f, "result=fail:%s\n", why);
        else fprintf(f, "result=pass\n");
        fprintf(f, "driver=%s\n", name);
        fclose(f);
    }
    free(r);
}

FN(void, nativePictureSettled)(JNIEnv *env, jobject self) {
    LOCKED(picture_settled = 1; log_line(0, "picture settled"));
}

FN(jstring, nativeRendererFailure)(JNIEnv *env, jobject self) {
    char why[PATH];
    LOCKED(driver_problem(why, sizeof why));
    return out(env, why);
}

FN(jstring, nativeRendererInfo)(JNIEnv *env, jobject self) {
    char s[PATH];
    LOCKED(snprintf(s, sizeof s, "%s|none (engine stand-in)|none", driver_lib[0] ? driver_lib : "system driver"));
    return out(env, s);
}

/* Frames presented to a surface are a picture of one draw; without a surface the frame is blank. */
FN(void, nativePictureProbe)(JNIEnv *env, jobject self, jintArray probe) {
    jint v[7] = {0};
    LOCKED(v[0] = (jint) frames_presented(); v[1] = !has_surface; v[4] = paused ? 1000 : 0; v[6] = has_surface);
    if (probe && (*env)->GetArrayLength(env, probe) >= 7) (*env)->SetIntArrayRegion(env, probe, 0, 7, v);
}

/* ---------- stats and log ---------- */

FN(void, nativeStats)(JNIEnv *env, jobject self, jfloatArray stats) {
    jfloat v[22] = {0};
    pthread_mutex_lock(&lock);
    float fps = presenting() ? fps_target() : 0;
    float scale = atof(option("MW2_SCALE"));
    v[0] = fps;
    v[2] = surface_w * (scale > 0 ? scale : 1);
    v[3] = surface_h * (scale > 0 ? scale : 1);
    v[4] = fps > 0 ? 1000 / fps : 0;
    v[5] = (float) frames_presented();
    v[9] = scale > 0 ? scale : 1;
    v[10] = -1;
    v[13] = started ? fps_target() : 0;
    v[14] = started ? 2 : 0;
    v[15] = started ? 5 : 0;
    v[16] = started ? (float) (now_s() - started_at) : 0;
    pthread_mutex_unlock(&lock);
    jsize n = stats ? (*env)->GetArrayLength(env, stats) : 0;
    if (n) (*env)->SetFloatArrayRegion(env, stats, 0, n < 22 ? n : 22, v);
}

FN(jstring, nativeSession)(JNIEnv *env, jobject self) {
    char s[4096];
    pthread_mutex_lock(&lock);
    double secs = active_seconds();
    float fps = secs > 0 ? (float) (frames_presented() / secs) : 0;
    const char *map = console_map[0] ? console_map : option("MW2_CONTENT_LEVEL");
    snprintf(s, sizeof s,
             "seconds=%.0f\nfps=%.1f\nlow1=%.1f\nlimit=unknown\nmap=%s\ngpu=%s\ndriver=%s\ndriver_version=\n"
             "touch_events=%lld\npad_events=%lld\nlook_events=%lld\ngyro_events=%lld\n",
             secs, fps, fps, map, driver_lib[0] ? driver_lib : "system driver", driver_lib[0] ? driver_lib : "system",
             touch_events, pad_events, look_events, gyro_events);
    pthread_mutex_unlock(&lock);
    return out(env, s);
}

FN(jstring, nativePerformance)(JNIEnv *env, jobject self) {
    char s[8192];
    pthread_mutex_lock(&lock);
    double secs = active_seconds();
    int n = snprintf(s, sizeof s,
                     "picture shown %.0f s: %.0f frames at %.1f FPS (target %.0f)%s\n"
                     "surface %dx%d at %.0f Hz, memory trim level %d\n"
                     "input: %lld touch (buttons %04x, triggers %d/%d), %lld pad (pad 1 buttons %04x), %lld look (%.1f/%.1f degrees), %lld gyro (%.1f/%.1f degrees), pads %x, gamepad %s\n",
                     secs, frames_presented(), secs > 0 ? frames_presented() / secs : 0, fps_target(), paused ? ", paused" : "",
                     surface_w, surface_h, display_hz, trim_level,
                     touch_events, touch_buttons, touch_lt, touch_rt, pad_events, pad_buttons[0], look_events, look_deg_x, look_deg_y, gyro_events, gyro_yaw, gyro_pitch,
                     pads_connected, pad_enabled ? "on" : "off");
    for (int i = 0; i < option_count && n < (int) sizeof s - 1; i++)
        n += snprintf(s + n, sizeof s - n, "%s=%s\n", options_key[i], options_value[i]);
    pthread_mutex_unlock(&lock);
    return out(env, s);
}

FN(void, nativeLog)(JNIEnv *env, jobject self, jboolean important, jstring line) {
    char *l = jstr(env, line);
    LOCKED(log_line(important, "app: %s", l));
    free(l);
}

/* The last 16 KiB of the log, from a line start. */
FN(jstring, nativeLogTail)(JNIEnv *env, jobject self) {
    char buf[16385] = "";
    pthread_mutex_lock(&lock);
    FILE *f = log_path[0] ? fopen(log_path, "r") : NULL;
    if (f) {
        fseek(f, 0, SEEK_END);
        long size = ftell(f), from = size > 16384 ? size - 16384 : 0;
        fseek(f, from, SEEK_SET);
        size_t n = fread(buf, 1, 16384, f);
        buf[n] = 0;
        fclose(f);
        char *start = buf;
        if (from > 0 && (start = strchr(buf, '\n'))) start++;
        if (!start) start = buf;
        memmove(buf, start, strlen(start) + 1);
    }
    pthread_mutex_unlock(&lock);
    return out(env, buf);
}

/* ---------- surface and input ---------- */

FN(void, nativeSurfaceChanged)(JNIEnv *env, jobject self, jobject surface, jint w, jint h, jfloat hz) {
    LOCKED(settle(); has_surface = 1; surface_w = w; surface_h = h; display_hz = hz;
           log_line(0, "surface %dx%d at %.1f Hz", w, h, hz));
}

FN(void, nativeSurfaceDestroyed)(JNIEnv *env, jobject self) {
    LOCKED(settle(); has_surface = 0; log_line(0, "surface gone"));
}

FN(void, nativeTouchState)(JNIEnv *env, jobject self, jint buttons, jint lt, jint rt, jfloat lsx, jfloat lsy, jfloat rsx, jfloat rsy) {
    LOCKED(touch_events++; touch_buttons = buttons; touch_lt = lt; touch_rt = rt);
}

FN(void, nativeLookDelta)(JNIEnv *env, jobject self, jfloat dx, jfloat dy, jlong nanos) {
    LOCKED(look_events++; look_deg_x += dx * look_deg_per_px * look_aim; look_deg_y += dy * look_vert_deg_per_px * look_aim);
}

FN(void, nativeLookEnd)(JNIEnv *env, jobject self) {
    LOCKED(log_line(0, "look: %.1f/%.1f degrees so far", look_deg_x, look_deg_y));
}

FN(void, nativeLookSettings)(JNIEnv *env, jobject self, jfloat deg, jfloat vdeg, jfloat aim, jint gyro) {
    LOCKED(look_deg_per_px = deg; look_vert_deg_per_px = vdeg; look_aim = aim; gyro_mode = gyro;
           log_line(0, "look: %.4f/%.4f degrees per pixel, aim %.2f, gyro mode %d", deg, vdeg, aim, gyro));
}

FN(void, nativeGyroDelta)(JNIEnv *env, jobject self, jfloat yaw, jfloat pitch, jlong nanos) {
    LOCKED(if (gyro_mode) { gyro_events++; gyro_yaw += yaw; gyro_pitch += pitch; });
}

FN(void, nativePadEnabled)(JNIEnv *env, jobject self, jboolean enabled) {
    LOCKED(pad_enabled = enabled; log_line(0, "gamepad %s", enabled ? "on" : "off"));
}

FN(void, nativePadConnected)(JNIEnv *env, jobject self, jint slot, jboolean connected) {
    LOCKED(if (slot >= 0 && slot < 4) {
        if (connected) pads_connected |= 1 << slot; else pads_connected &= ~(1 << slot);
        pads_connected &= 15;
        log_line(0, "pad %d %s", slot + 1, connected ? "connected" : "gone");
    });
}

FN(void, nativePadState)(JNIEnv *env, jobject self, jint slot, jint buttons, jint lt, jint rt, jfloat lx, jfloat ly, jfloat rx, jfloat ry) {
    if (slot < 0 || slot > 3) return;
    LOCKED(if (pad_enabled) { pad_events++; pad_buttons[slot] = buttons; });
}

/* ---------- LAN and invites: the names in files/lan_games.txt and files/players.txt ---------- */

/* Reads files/<file>, one name a line. With id 0 it lists them as "<hex id>\t<name>" lines (the id
   is the name's place, from 1), else it gives the name with that id. Returns how many there are. */
static int named(const char *file, unsigned long long id, char *text, size_t len) {
    char p[PATH + 64], line[256];
    size_t used = 0;
    int n = 0;
    snprintf(p, sizeof p, "%s/%s", files_dir, file);
    FILE *f = fopen(p, "r");
    if (len) *text = 0;
    while (f && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (!*line) continue;
        n++;
        if (!id && used < len) used += snprintf(text + used, len - used, "%x\t%s\n", n, line);
        else if (id == (unsigned long long) n) snprintf(text, len, "%s", line);
    }
    if (f) fclose(f);
    return n;
}

FN(jint, nativeLanPeers)(JNIEnv *env, jobject self) {
    int n;
    LOCKED(n = named("lan_games.txt", 0, NULL, 0));
    return n;
}

FN(jstring, nativeLanJoinable)(JNIEnv *env, jobject self) {
    char s[8192];
    LOCKED(named("lan_games.txt", 0, s, sizeof s));
    return out(env, s);
}

FN(jstring, nativeInvitable)(JNIEnv *env, jobject self) {
    char s[8192];
    LOCKED(named("players.txt", 0, s, sizeof s));
    return out(env, s);
}

FN(void, nativeLanJoinPeer)(JNIEnv *env, jobject self, jlong id) {
    char name[256], reply[512];
    LOCKED(named("lan_games.txt", id, name, sizeof name);
           if (*name) snprintf(reply, sizeof reply, "joining the LAN game %s", name);
           else snprintf(reply, sizeof reply, "no LAN game %llx was found", (unsigned long long) id);
           log_line(0, "%s", reply));
    notify_text(env, "onNotice", reply);
}

FN(jboolean, nativeInvitePlayer)(JNIEnv *env, jobject self, jlong id) {
    char name[256];
    LOCKED(named("players.txt", id, name, sizeof name);
           log_line(0, "invite %llx: %s", (unsigned long long) id, *name ? name : "no such player"));
    return *name != 0;
}
