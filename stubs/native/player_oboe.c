/*
 * player_oboe.c: a stand-in for the app's native Oboe audio engine (libplayer_oboe), the renderer
 * behind org.valbero.audiocues.audio.PlayerOboe. It plays nothing aloud, but keeps time as a
 * player does: it reads the length of WAV files, advances the position in real time while
 * "playing", honours start/stop times, play counts, pauses, seeks and volume fades, and calls
 * back onPrepared, onFadeCueComplete and onPlaybackComplete when the real engine would.
 *
 * Plain C, libc and pthreads only. Build:
 *   gcc -shared -fPIC -O2 -pthread -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libplayer_oboe.so player_oboe.c -lm
 *
 * Design
 * - A handle is a pointer to a struct player. Every live player is also kept in a global list,
 *   and each native call looks its handle up there and takes a reference, so a stale handle
 *   (the Kotlin progress loop can read the field just before stopAndRemove zeroes it and the
 *   IO dispatcher releases the player) finds nothing and does nothing, instead of touching
 *   freed memory. (Only a new player allocated at the very same address meanwhile would be
 *   mistaken for it.) Handle 0 is always "no player": 0 / false / nothing.
 * - Each player has one mutex guarding its state. It is never held while calling into Java,
 *   because the callbacks re-enter native code (setPlaying -> playNative, onPlaybackComplete
 *   -> stopAndRemove -> releasePlayerNative, possibly on another thread).
 * - Each player has one timer thread, started by the first play or fade. It ticks about every
 *   10 ms while playing or fading and sleeps otherwise. It advances the position by the real
 *   (monotonic) elapsed time, ramps fades, and makes the onFadeCueComplete and
 *   onPlaybackComplete callbacks; it attaches itself to the JVM (as a daemon) at its first
 *   callback and detaches when it exits. onPrepared is made on the thread calling
 *   prepareNative, before it returns, as PlayerOboe/QzService expect.
 * - releasePlayerNative stops and joins the timer thread, so no callback starts after it has
 *   returned. If it is called from inside a callback on the timer thread itself, the thread
 *   is detached instead and cleans up when the callback returns.
 *
 * Play counts (prepareNative's loopTimes = Cue.loopTimes)
 *   loopTimes is read as the number of times the section plays in all, not as extra repeats:
 *   -1 (Cue.INFINITE_LOOP) loops until stopped; 0, 1 (and any other value below 2) play once;
 *   N > 1 plays N times. Why: the cue editor and details screen call the field "play times"
 *   (radioPlays / etLoopTimes next to radioInfinite, tvPlayTimes showing the number or
 *   "infinite_loop"), so a user who types 2 means two plays, not three; and 0 is Cue's
 *   default, so every newly created cue has 0 and must still play once. The MediaPlayer
 *   engine (Player.kt) counts its playsLeft the same way.
 *   A "play" is the section from startTime to stopTime (or to the end of the file when
 *   stopTime is 0 or past the end); each repeat jumps back to startTime.
 *
 * Durations
 *   RIFF/WAVE files are parsed (fmt: format, channels, rate, bits; data size) for their length
 *   in ms. Any other format, a missing or unreadable file gives duration 0. With duration 0 the
 *   end of the file is unknown: the player then ends only at stopTime (when > 0) and otherwise
 *   keeps playing until paused, stopped, faded out with stopTarget or released (no completion
 *   callback), since there is nothing sensible to end it at.
 *
 * Completion
 *   onPlaybackComplete() is made at most once per prepareNative: at the natural end (after the
 *   last play) or when a stopTarget fade ends, whichever comes first. For a stopTarget fade,
 *   onFadeCueComplete(id) comes first, then onPlaybackComplete(), both from the timer thread.
 *   After an end, playNative restarts from startTime with the full play count.
 *
 * Fades
 *   fadeCueNative ramps master/left/right linearly from their current values to the targets
 *   over the given seconds (0 or less: on the next tick). Ramp time passes while paused too,
 *   so a fade on a paused player still completes. A new fade replaces one in progress without
 *   a callback for the old one (PlayerOboe.fadeCue likewise drops the tracked id).
 *   setVolumeNative sets the volumes at once; a fade in progress then continues from the new
 *   values to its target over its remaining time. prepareNative's fadeDuration (the cue's
 *   fade-out) is stored only: nothing is heard, so there is no fade-out to render.
 */

#define _POSIX_C_SOURCE 200809L /* clock_gettime, fseeko, strdup, pthread_condattr_setclock */

#include <jni.h>

#include <errno.h>
#include <limits.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <time.h>

#define TICK_NS 10000000LL /* 10 ms */

typedef struct player {
    /* Registry (guarded by g_registry_mu) */
    struct player *next;
    int refs;       /* the registry's own ref + the timer thread's + calls in progress */

    /* Fixed after create */
    JavaVM *vm;
    jobject thiz; /* global ref */
    jmethodID mid_prepared, mid_complete, mid_fade_complete;

    pthread_mutex_t mu;
    pthread_cond_t cv;

    /* Everything below is guarded by mu */
    pthread_t thread;
    int thread_started;
    int quit;          /* released: the thread must exit, calls do nothing */
    int self_released; /* released from a callback on the timer thread itself */

    int duration_ms;   /* 0 = unknown */
    double start_ms;   /* startTimeSeconds * 1000 */
    double stop_ms;    /* stopTimeSeconds * 1000, 0 = none */
    int loop_times;    /* as given */
    int repeats_left;  /* plays left after the current one; -1 = infinite */
    double pos_ms;
    int64_t last_tick_ns; /* when pos_ms was last advanced (valid while playing) */
    int playing;
    int ended;         /* stopped at the end / by stop: the next play restarts from start */
    int completed;     /* onPlaybackComplete already sent since the last prepare */

    float vol[3];      /* master, left, right: 0..1 */
    float fade_out_s;  /* stored only */

    int fade_active;
    int fade_stop;
    float fade_from[3], fade_to[3];
    int64_t fade_start_ns, fade_dur_ns;
    char *fade_id;     /* modified UTF-8 copy of fadeCueId */
} player;

static pthread_mutex_t g_registry_mu = PTHREAD_MUTEX_INITIALIZER;
static player *g_players;

/* ---------------------------------------------------------------------------------------- */
/* Small helpers                                                                            */

static int64_t now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

static double finite_or(double v, double dflt) {
    return isfinite(v) ? v : dflt;
}

static int plays_to_repeats(int loop_times) {
    if (loop_times == -1) return -1;        /* Cue.INFINITE_LOOP */
    return loop_times <= 1 ? 0 : loop_times - 1;
}

/* Where the current play ends, in ms; 0 = no known end. Caller holds mu. */
static double end_ms(const player *p) {
    if (p->stop_ms > 0 && (p->duration_ms <= 0 || p->stop_ms < (double)p->duration_ms))
        return p->stop_ms;
    return (double)p->duration_ms;
}

static void destroy(player *p) {
    pthread_cond_destroy(&p->cv);
    pthread_mutex_destroy(&p->mu);
    free(p->fade_id);
    free(p);
}

/* Looks a handle up among the live players and takes a reference; NULL if unknown. */
static player *acquire(jlong handle) {
    player *p;
    if (handle == 0) return NULL;
    pthread_mutex_lock(&g_registry_mu);
    for (p = g_players; p != NULL; p = p->next) {
        if ((jlong)(intptr_t)p == handle) {
            p->refs++;
            break;
        }
    }
    pthread_mutex_unlock(&g_registry_mu);
    return p;
}

static void put(player *p) {
    int last;
    pthread_mutex_lock(&g_registry_mu);
    last = (--p->refs == 0);
    pthread_mutex_unlock(&g_registry_mu);
    if (last) destroy(p);
}

/* Call a void Java method; never leaves an exception pending (the timer thread must live). */
static void call_void_clear(JNIEnv *env, jobject obj, jmethodID mid, ...) {
    va_list ap;
    if (mid == NULL) return;
    va_start(ap, mid);
    (*env)->CallVoidMethodV(env, obj, mid, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* ---------------------------------------------------------------------------------------- */
/* WAV duration                                                                             */

static uint32_t le32(const unsigned char *b) {
    return (uint32_t)b[0] | ((uint32_t)b[1] << 8) | ((uint32_t)b[2] << 16) | ((uint32_t)b[3] << 24);
}

static uint16_t le16(const unsigned char *b) {
    return (uint16_t)(b[0] | (b[1] << 8));
}

/* Length in ms of a RIFF/WAVE file; 0 for any other format or on any error. */
static int wav_duration_ms(const char *path) {
    FILE *f;
    unsigned char hdr[12], ch[8], fmt[16];
    int have_fmt = 0, have_data = 0;
    uint16_t tag = 0, channels = 0, block_align = 0, bits = 0;
    uint32_t rate = 0, byte_rate = 0;
    uint64_t data_size = 0, data_off = 0, file_size = 0;
    uint64_t ms = 0;

    if (path == NULL || (f = fopen(path, "rb")) == NULL) return 0;
    if (fseeko(f, 0, SEEK_END) == 0) {
        off_t end = ftello(f);
        if (end > 0) file_size = (uint64_t)end;
    }
    if (fseeko(f, 0, SEEK_SET) != 0 || fread(hdr, 1, 12, f) != 12 ||
        memcmp(hdr, "RIFF", 4) != 0 || memcmp(hdr + 8, "WAVE", 4) != 0) {
        fclose(f);
        return 0;
    }
    while (!(have_fmt && have_data) && fread(ch, 1, 8, f) == 8) {
        uint32_t size = le32(ch + 4);
        off_t body = ftello(f);
        if (body < 0) break;
        if (memcmp(ch, "fmt ", 4) == 0 && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) break;
            tag = le16(fmt);
            channels = le16(fmt + 2);
            rate = le32(fmt + 4);
            byte_rate = le32(fmt + 8);
            block_align = le16(fmt + 12);
            bits = le16(fmt + 14);
            have_fmt = 1;
        } else if (memcmp(ch, "data", 4) == 0) {
            data_size = size;
            data_off = (uint64_t)body;
            have_data = 1;
            /* A streamed or truncated file may claim more than it holds. */
            if (file_size > data_off && (size == 0xFFFFFFFFu || data_off + data_size > file_size))
                data_size = file_size - data_off;
            if (size == 0xFFFFFFFFu) break; /* nothing meaningful after it */
        }
        /* Chunks are padded to an even size. */
        if (fseeko(f, body + (off_t)size + (off_t)(size & 1u), SEEK_SET) != 0) break;
    }
    fclose(f);
    if (!have_fmt || !have_data || rate == 0) return 0;

    if (tag == 1 || tag == 3 || tag == 0xFFFE || byte_rate == 0) {
        /* PCM, IEEE float, extensible (or no byte rate given): count whole frames. */
        uint32_t frame = block_align ? block_align : (uint32_t)channels * ((bits + 7u) / 8u);
        if (frame == 0) return 0;
        ms = (data_size / frame) * 1000u / rate;
    } else {
        /* Compressed (ADPCM, mu-law...): the byte rate gives the length. */
        ms = data_size * 1000u / byte_rate;
    }
    return ms > (uint64_t)INT_MAX ? INT_MAX : (int)ms;
}

/* ---------------------------------------------------------------------------------------- */
/* Timer thread                                                                             */

/* Advances the player to time `now`. Caller holds mu. Reports what to call back. */
static void tick(player *p, int64_t now, int *fade_done, char **fade_id, int *play_done) {
    if (p->playing) {
        double e;
        p->pos_ms += (double)(now - p->last_tick_ns) / 1e6;
        e = end_ms(p);
        if (e > 0 && p->pos_ms >= e) {
            double len = e - p->start_ms;
            if (p->repeats_left != 0 && len > 0) {
                if (p->repeats_left > 0) p->repeats_left--;
                p->pos_ms = p->start_ms + fmod(p->pos_ms - e, len);
            } else {
                p->playing = 0;
                p->ended = 1;
                p->pos_ms = e;
                if (!p->completed) {
                    p->completed = 1;
                    *play_done = 1;
                }
            }
        }
    }
    p->last_tick_ns = now;

    if (p->fade_active) {
        double frac = p->fade_dur_ns <= 0 ? 1.0 : (double)(now - p->fade_start_ns) / (double)p->fade_dur_ns;
        int i;
        if (frac > 1.0) frac = 1.0;
        if (frac < 0.0) frac = 0.0;
        for (i = 0; i < 3; i++)
            p->vol[i] = (float)(p->fade_from[i] + (p->fade_to[i] - p->fade_from[i]) * frac);
        if (frac >= 1.0) {
            p->fade_active = 0;
            *fade_done = 1;
            *fade_id = p->fade_id; /* ownership passes to the caller */
            p->fade_id = NULL;
            if (p->fade_stop) {
                /* Stopped, playing or paused: a later play starts again from startTime. */
                p->playing = 0;
                p->ended = 1;
                if (!p->completed) {
                    p->completed = 1;
                    *play_done = 1;
                }
            }
        }
    }
}

static void *timer_main(void *arg) {
    player *p = (player *)arg;
    JNIEnv *env = NULL;
    int attached = 0;

    pthread_mutex_lock(&p->mu);
    while (!p->quit) {
        int fade_done = 0, play_done = 0;
        char *fade_id = NULL;
        int64_t now;

        if (!p->playing && !p->fade_active) {
            pthread_cond_wait(&p->cv, &p->mu);
            continue;
        }
        {
            struct timespec ts;
            int64_t wake = now_ns() + TICK_NS;
            ts.tv_sec = (time_t)(wake / 1000000000LL);
            ts.tv_nsec = (long)(wake % 1000000000LL);
            pthread_cond_timedwait(&p->cv, &p->mu, &ts);
        }
        if (p->quit) break;
        if (!p->playing && !p->fade_active) continue;
        now = now_ns();
        tick(p, now, &fade_done, &fade_id, &play_done);
        if (!fade_done && !play_done) continue;

        /* Call back without holding the lock. */
        pthread_mutex_unlock(&p->mu);
        if (!attached) {
            JavaVMAttachArgs args;
            args.version = JNI_VERSION_1_6;
            args.name = (char *)"player_oboe-timer";
            args.group = NULL;
            if ((*p->vm)->AttachCurrentThreadAsDaemon(p->vm, (void **)&env, &args) == JNI_OK)
                attached = 1;
        }
        if (attached && fade_done) {
            jstring s = (*env)->NewStringUTF(env, fade_id ? fade_id : "");
            if (s != NULL) {
                call_void_clear(env, p->thiz, p->mid_fade_complete, s);
                (*env)->DeleteLocalRef(env, s);
            } else if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
            }
        }
        free(fade_id);
        pthread_mutex_lock(&p->mu);
        if (p->quit) break; /* released from within the fade callback */
        pthread_mutex_unlock(&p->mu);
        if (attached && play_done)
            call_void_clear(env, p->thiz, p->mid_complete);
        pthread_mutex_lock(&p->mu);
    }
    {
        int self_released = p->self_released;
        pthread_mutex_unlock(&p->mu);
        if (self_released) {
            /* releasePlayerNative ran on this thread and could not join it: finish its work. */
            if (!attached) {
                JavaVMAttachArgs args;
                args.version = JNI_VERSION_1_6;
                args.name = (char *)"player_oboe-timer";
                args.group = NULL;
                if ((*p->vm)->AttachCurrentThreadAsDaemon(p->vm, (void **)&env, &args) == JNI_OK)
                    attached = 1;
            }
            if (attached) (*env)->DeleteGlobalRef(env, p->thiz);
        }
    }
    if (attached) (*p->vm)->DetachCurrentThread(p->vm);
    put(p); /* the thread's reference */
    return NULL;
}

/* Starts the timer thread if it is not running. Caller holds mu. */
static void ensure_thread(player *p) {
    if (p->thread_started || p->quit) return;
    pthread_mutex_lock(&g_registry_mu);
    p->refs++; /* the thread's reference */
    pthread_mutex_unlock(&g_registry_mu);
    if (pthread_create(&p->thread, NULL, timer_main, p) == 0) {
        p->thread_started = 1;
    } else {
        pthread_mutex_lock(&g_registry_mu);
        p->refs--; /* cannot reach 0: the caller holds a reference */
        pthread_mutex_unlock(&g_registry_mu);
    }
}

/* Sets playing, from where it is, or from the start after an end. Caller holds mu. */
static void start_playing(player *p) {
    if (p->playing || p->quit) return;
    if (p->ended) {
        p->ended = 0;
        p->pos_ms = p->start_ms;
        p->repeats_left = plays_to_repeats(p->loop_times);
    }
    p->playing = 1;
    p->last_tick_ns = now_ns();
    ensure_thread(p);
    pthread_cond_signal(&p->cv);
}

/* Current position in ms (interpolated between ticks, clamped to the end). Caller holds mu. */
static double current_pos(const player *p) {
    double pos = p->pos_ms, e = end_ms(p);
    if (p->playing) pos += (double)(now_ns() - p->last_tick_ns) / 1e6;
    if (e > 0 && pos > e) pos = e;
    return pos < 0 ? 0 : pos;
}

/* ---------------------------------------------------------------------------------------- */
/* JNI                                                                                      */

#define FN(name) Java_org_valbero_audiocues_audio_PlayerOboe_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)vm;
    (void)reserved;
    return JNI_VERSION_1_6;
}

/* createPlayerNative(): Long  ()J */
JNIEXPORT jlong JNICALL FN(createPlayerNative)(JNIEnv *env, jobject thiz) {
    player *p = (player *)calloc(1, sizeof(player));
    pthread_condattr_t ca;
    jclass cls;

    if (p == NULL) return 0;
    if ((*env)->GetJavaVM(env, &p->vm) != JNI_OK) {
        free(p);
        return 0;
    }
    p->thiz = (*env)->NewGlobalRef(env, thiz);
    if (p->thiz == NULL) {
        free(p);
        return 0;
    }
    cls = (*env)->GetObjectClass(env, thiz);
    if (cls != NULL) {
        /* A missing method (e.g. stripped by R8) only disables that callback. */
        p->mid_prepared = (*env)->GetMethodID(env, cls, "onPrepared", "(I)V");
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        p->mid_complete = (*env)->GetMethodID(env, cls, "onPlaybackComplete", "()V");
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        p->mid_fade_complete = (*env)->GetMethodID(env, cls, "onFadeCueComplete", "(Ljava/lang/String;)V");
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, cls);
    }

    pthread_mutex_init(&p->mu, NULL);
    pthread_condattr_init(&ca);
    pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
    pthread_cond_init(&p->cv, &ca);
    pthread_condattr_destroy(&ca);

    p->vol[0] = p->vol[1] = p->vol[2] = 1.0f;
    p->refs = 1; /* the registry's */
    pthread_mutex_lock(&g_registry_mu);
    p->next = g_players;
    g_players = p;
    pthread_mutex_unlock(&g_registry_mu);
    return (jlong)(intptr_t)p;
}

/* releasePlayerNative(handle)  (J)V */
JNIEXPORT void JNICALL FN(releasePlayerNative)(JNIEnv *env, jobject thiz, jlong handle) {
    player *p = NULL, **pp;
    int join = 0, self = 0;
    (void)thiz;
    if (handle == 0) return;

    pthread_mutex_lock(&g_registry_mu);
    for (pp = &g_players; *pp != NULL; pp = &(*pp)->next) {
        if ((jlong)(intptr_t)*pp == handle) {
            p = *pp;
            *pp = p->next; /* later look-ups of this handle find nothing */
            p->next = NULL;
            break;
        }
    }
    pthread_mutex_unlock(&g_registry_mu);
    if (p == NULL) return; /* unknown or already released */

    pthread_mutex_lock(&p->mu);
    p->quit = 1;
    p->playing = 0;
    p->fade_active = 0;
    if (p->thread_started) {
        if (pthread_equal(pthread_self(), p->thread)) {
            self = 1;
            p->self_released = 1;
        } else {
            join = 1;
        }
    }
    pthread_cond_broadcast(&p->cv);
    pthread_mutex_unlock(&p->mu);

    if (join) {
        pthread_join(p->thread, NULL);
    } else if (self) {
        pthread_detach(p->thread); /* it deletes the global ref and drops its ref on exit */
    }
    if (!self) (*env)->DeleteGlobalRef(env, p->thiz);
    put(p); /* the registry's reference */
}

/* getCurrentPositionNative(handle): Int  (J)I, ms */
JNIEXPORT jint JNICALL FN(getCurrentPositionNative)(JNIEnv *env, jobject thiz, jlong handle) {
    player *p = acquire(handle);
    double pos;
    (void)env;
    (void)thiz;
    if (p == NULL) return 0;
    pthread_mutex_lock(&p->mu);
    pos = current_pos(p);
    pthread_mutex_unlock(&p->mu);
    put(p);
    return pos >= (double)INT_MAX ? INT_MAX : (jint)pos;
}

/* getDurationNative(handle): Int  (J)I, ms */
JNIEXPORT jint JNICALL FN(getDurationNative)(JNIEnv *env, jobject thiz, jlong handle) {
    player *p = acquire(handle);
    jint d;
    (void)env;
    (void)thiz;
    if (p == NULL) return 0;
    pthread_mutex_lock(&p->mu);
    d = p->duration_ms;
    pthread_mutex_unlock(&p->mu);
    put(p);
    return d;
}

/* isPlayingNative(handle): Boolean  (J)Z. True only while running (not paused, not ended). */
JNIEXPORT jboolean JNICALL FN(isPlayingNative)(JNIEnv *env, jobject thiz, jlong handle) {
    player *p = acquire(handle);
    jboolean r;
    (void)env;
    (void)thiz;
    if (p == NULL) return JNI_FALSE;
    pthread_mutex_lock(&p->mu);
    r = (p->playing && !p->quit) ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&p->mu);
    put(p);
    return r;
}

/* pauseNative(handle)  (J)V. Keeps the position. */
JNIEXPORT void JNICALL FN(pauseNative)(JNIEnv *env, jobject thiz, jlong handle) {
    player *p = acquire(handle);
    (void)env;
    (void)thiz;
    if (p == NULL) return;
    pthread_mutex_lock(&p->mu);
    if (p->playing) {
        /* Count the time since the last tick; an end reached meanwhile is handled on resume. */
        p->pos_ms = current_pos(p);
        p->playing = 0;
        pthread_cond_signal(&p->cv);
    }
    pthread_mutex_unlock(&p->mu);
    put(p);
}

/* playNative(handle)  (J)V. Starts or resumes; after an end, restarts from startTime. */
JNIEXPORT void JNICALL FN(playNative)(JNIEnv *env, jobject thiz, jlong handle) {
    player *p = acquire(handle);
    (void)env;
    (void)thiz;
    if (p == NULL) return;
    pthread_mutex_lock(&p->mu);
    start_playing(p);
    pthread_mutex_unlock(&p->mu);
    put(p);
}

/* seekToNative(handle, positionMs)  (JI)V */
JNIEXPORT void JNICALL FN(seekToNative)(JNIEnv *env, jobject thiz, jlong handle, jint position_ms) {
    player *p = acquire(handle);
    double pos = position_ms < 0 ? 0 : (double)position_ms;
    (void)env;
    (void)thiz;
    if (p == NULL) return;
    pthread_mutex_lock(&p->mu);
    if (p->duration_ms > 0 && pos > (double)p->duration_ms) pos = (double)p->duration_ms;
    p->pos_ms = pos;
    p->last_tick_ns = now_ns();
    if (p->ended) {
        /* An explicit seek after an end is where the next play starts, with a full count. */
        p->ended = 0;
        p->repeats_left = plays_to_repeats(p->loop_times);
    }
    pthread_mutex_unlock(&p->mu);
    put(p);
}

/* stopNative(handle)  (J)V. Stops without a callback; the next play starts from startTime.
 * (PlayerOboe never calls it.) */
JNIEXPORT void JNICALL FN(stopNative)(JNIEnv *env, jobject thiz, jlong handle) {
    player *p = acquire(handle);
    (void)env;
    (void)thiz;
    if (p == NULL) return;
    pthread_mutex_lock(&p->mu);
    if (p->playing) p->pos_ms = current_pos(p);
    p->playing = 0;
    p->ended = 1;
    pthread_cond_signal(&p->cv);
    pthread_mutex_unlock(&p->mu);
    put(p);
}

/* prepareNative(handle, filePath, master, left, right, loopTimes, startTimeSeconds,
 *               stopTimeSeconds, fadeDuration)  (JLjava/lang/String;FFFIFFF)V */
JNIEXPORT void JNICALL FN(prepareNative)(JNIEnv *env, jobject thiz, jlong handle, jstring file_path,
                                         jfloat master, jfloat left, jfloat right, jint loop_times,
                                         jfloat start_s, jfloat stop_s, jfloat fade_duration) {
    player *p = acquire(handle);
    int duration = 0;
    jmethodID mid;
    jobject target;
    (void)thiz;
    if (p == NULL) return;

    if (file_path != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, file_path, NULL);
        if (path != NULL) {
            duration = wav_duration_ms(path);
            (*env)->ReleaseStringUTFChars(env, file_path, path);
        } else if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
    }

    pthread_mutex_lock(&p->mu);
    if (p->quit) {
        pthread_mutex_unlock(&p->mu);
        put(p);
        return;
    }
    p->duration_ms = duration;
    p->start_ms = finite_or(start_s, 0) > 0 ? (double)start_s * 1000.0 : 0;
    p->stop_ms = finite_or(stop_s, 0) > 0 ? (double)stop_s * 1000.0 : 0;
    p->loop_times = loop_times;
    p->repeats_left = plays_to_repeats(loop_times);
    p->pos_ms = p->start_ms;
    p->playing = 0;
    p->ended = 0;
    p->completed = 0;
    p->vol[0] = (float)finite_or(master, 0);
    p->vol[1] = (float)finite_or(left, 0);
    p->vol[2] = (float)finite_or(right, 0);
    p->fade_out_s = (float)finite_or(fade_duration, 0);
    /* A re-prepare starts afresh: a fade still running is dropped without a callback. */
    p->fade_active = 0;
    free(p->fade_id);
    p->fade_id = NULL;
    pthread_cond_signal(&p->cv);
    mid = p->mid_prepared;
    target = p->thiz;
    pthread_mutex_unlock(&p->mu);

    /* On the calling thread, before returning (QzService.onPrepared must precede playNative).
     * An exception thrown by it is left pending, so it reaches the Kotlin caller. */
    if (mid != NULL) (*env)->CallVoidMethod(env, target, mid, (jint)duration);
    put(p);
}

/* fadeCueNative(handle, targetMaster, targetLeft, targetRight, fadeDurationSeconds, stopTarget,
 *               fadeCueId)  (JFFFFZLjava/lang/String;)V */
JNIEXPORT void JNICALL FN(fadeCueNative)(JNIEnv *env, jobject thiz, jlong handle, jfloat target_master,
                                         jfloat target_left, jfloat target_right, jfloat seconds,
                                         jboolean stop_target, jstring fade_cue_id) {
    player *p = acquire(handle);
    char *id = NULL;
    double secs = finite_or(seconds, 0);
    (void)thiz;
    if (p == NULL) return;

    if (fade_cue_id != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, fade_cue_id, NULL);
        if (s != NULL) {
            id = strdup(s);
            (*env)->ReleaseStringUTFChars(env, fade_cue_id, s);
        } else if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
    }
    if (id == NULL) id = strdup("");

    pthread_mutex_lock(&p->mu);
    if (p->quit) {
        pthread_mutex_unlock(&p->mu);
        free(id);
        put(p);
        return;
    }
    free(p->fade_id); /* a fade in progress is replaced without a callback */
    p->fade_id = id;
    p->fade_from[0] = p->vol[0];
    p->fade_from[1] = p->vol[1];
    p->fade_from[2] = p->vol[2];
    p->fade_to[0] = (float)finite_or(target_master, 0);
    p->fade_to[1] = (float)finite_or(target_left, 0);
    p->fade_to[2] = (float)finite_or(target_right, 0);
    p->fade_start_ns = now_ns();
    p->fade_dur_ns = secs > 0 ? (int64_t)(secs * 1e9) : 0;
    p->fade_stop = stop_target ? 1 : 0;
    p->fade_active = 1;
    if (!p->playing) p->last_tick_ns = p->fade_start_ns;
    ensure_thread(p);
    pthread_cond_signal(&p->cv);
    pthread_mutex_unlock(&p->mu);
    put(p);
}

/* setVolumeNative(handle, master, left, right)  (JFFF)V. Immediate. */
JNIEXPORT void JNICALL FN(setVolumeNative)(JNIEnv *env, jobject thiz, jlong handle, jfloat master,
                                           jfloat left, jfloat right) {
    player *p = acquire(handle);
    (void)env;
    (void)thiz;
    if (p == NULL) return;
    pthread_mutex_lock(&p->mu);
    p->vol[0] = (float)finite_or(master, 0);
    p->vol[1] = (float)finite_or(left, 0);
    p->vol[2] = (float)finite_or(right, 0);
    if (p->fade_active) {
        /* Go on from the new values to the fade's target over the time it has left. */
        int64_t now = now_ns();
        int64_t left_ns = p->fade_start_ns + p->fade_dur_ns - now;
        p->fade_from[0] = p->vol[0];
        p->fade_from[1] = p->vol[1];
        p->fade_from[2] = p->vol[2];
        p->fade_start_ns = now;
        p->fade_dur_ns = left_ns > 0 ? left_ns : 0;
    }
    pthread_mutex_unlock(&p->mu);
    put(p);
}
