/*
 * Stand-in for the device-side libNativeMethods (no acquisition hardware exists here): direct
 * buffers from malloc, buffer fill, sleep, timer period and timers. Called from
 * fr.m2m.hal.platform.portable.lowlevel.NativeMethods.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(name) Java_fr_m2m_hal_platform_portable_lowlevel_NativeMethods_##name

static int64_t now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (int64_t) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static void sleep_ms(const int64_t ms) {
    const struct timespec t = { (time_t) (ms / 1000), (long) (ms % 1000) * 1000000L };
    nanosleep(&t, NULL);
}

JNIEXPORT void JNICALL JNI(Sleep)(JNIEnv *env, jclass cls, jint ms) {
    sleep_ms(ms);
}

JNIEXPORT jboolean JNICALL JNI(PeriodBegin)(JNIEnv *env, jclass cls, jint resolution) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(PeriodEnd)(JNIEnv *env, jclass cls, jint resolution) {
    return JNI_TRUE;
}

/* Timers: a one-shot deadline. */

typedef struct {
    int64_t deadline;
    int armed;
} native_timer;

JNIEXPORT jlong JNICALL JNI(TimerCreate)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(native_timer));
}

JNIEXPORT jboolean JNICALL JNI(TimerStart)(JNIEnv *env, jclass cls, jlong handle, jint timeout) {
    native_timer *timer = (native_timer *) (intptr_t) handle;
    if (!timer) {
        return JNI_FALSE;
    }
    timer->deadline = now_ms() + timeout;
    timer->armed = 1;
    return JNI_TRUE;
}

/* Waits at most `wait` ms for the deadline; true if it was reached. */
JNIEXPORT jboolean JNICALL JNI(TimerWait)(JNIEnv *env, jclass cls, jlong handle, jint wait) {
    native_timer *timer = (native_timer *) (intptr_t) handle;
    if (!timer || !timer->armed) {
        return JNI_FALSE;
    }
    const int64_t left = timer->deadline - now_ms();
    sleep_ms(left < 0 ? 0 : left < wait ? left : wait);
    timer->armed = left > wait;
    return (jboolean) !timer->armed;
}

JNIEXPORT jboolean JNICALL JNI(TimerCancel)(JNIEnv *env, jclass cls, jlong handle) {
    native_timer *timer = (native_timer *) (intptr_t) handle;
    if (timer) {
        timer->armed = 0;
    }
    return (jboolean) (timer != NULL);
}

JNIEXPORT jboolean JNICALL JNI(TimerDestroy)(JNIEnv *env, jclass cls, jlong handle) {
    free((void *) (intptr_t) handle);
    return (jboolean) (handle != 0);
}

/* Buffers: every allocation is registered, so that a buffer is freed once and unknown buffers are
 * ignored. */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void **buffers;
static size_t buffer_count, buffer_room;

/* Always a direct buffer: the device writes into it through its address. */
JNIEXPORT jobject JNICALL JNI(BufferAllocate)(JNIEnv *env, jclass cls, jint size, jboolean direct) {
    void *data = malloc(size > 0 ? (size_t) size : 1);
    if (!data) {
        return NULL;
    }
    pthread_mutex_lock(&lock);
    if (buffer_count == buffer_room) {
        buffer_room = buffer_room * 2 + 16;
        buffers = realloc(buffers, buffer_room * sizeof *buffers);
    }
    buffers[buffer_count++] = data;
    pthread_mutex_unlock(&lock);
    return (*env)->NewDirectByteBuffer(env, data, size);
}

JNIEXPORT jboolean JNICALL JNI(BufferRelease)(JNIEnv *env, jclass cls, jobject buffer) {
    void *data = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    size_t i = 0;
    pthread_mutex_lock(&lock);
    while (data && i < buffer_count && buffers[i] != data) {
        i++;
    }
    const int found = data && i < buffer_count;
    if (found) {
        buffers[i] = buffers[--buffer_count];
        free(data);
    }
    pthread_mutex_unlock(&lock);
    return (jboolean) found;
}

JNIEXPORT jboolean JNICALL JNI(fillBuffer)(JNIEnv *env, jclass cls, jobject buffer, jbyte value) {
    void *data = (*env)->GetDirectBufferAddress(env, buffer);
    if (!data) {
        return JNI_FALSE;
    }
    memset(data, (uint8_t) value, (size_t) (*env)->GetDirectBufferCapacity(env, buffer));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL JNI(generateNativeCrash)(JNIEnv *env, jclass cls) {
    abort();
}
