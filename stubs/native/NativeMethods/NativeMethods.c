/*
 * Stand-in for the device-side libNativeMethods (no acquisition hardware exists here): direct
 * buffers from malloc, buffer fill and timer period. Called from
 * fr.m2m.hal.platform.portable.lowlevel.NativeMethods; Sleep and the Timer* methods it declares
 * are not provided, as no code calls them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) Java_fr_m2m_hal_platform_portable_lowlevel_NativeMethods_##name

JNIEXPORT jboolean JNICALL JNI(PeriodBegin)(JNIEnv *env, jclass cls, jint resolution) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(PeriodEnd)(JNIEnv *env, jclass cls, jint resolution) {
    return JNI_TRUE;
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
