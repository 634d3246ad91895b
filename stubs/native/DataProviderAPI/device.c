/*
 * Stand-in for the device behind libDataProviderAPI (no acquisition hardware exists here).
 * This file: the session, the flash slots, the settings, the acquisition, the lossless stream of
 * v13 frames written into the ring buffer that Java hands to beginStream, and the five coders.
 * Called from fr.m2m.hal.platform.portable.lowlevel.DataProviderAPINative.
 */
#include <errno.h>
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(name) Java_fr_m2m_hal_platform_portable_lowlevel_DataProviderAPINative_##name

#define SESSION_NOERROR 0
#define SESSION_FPGA_ERROR (-1)

/*
 * The flash: one slot per shipped firmware, read as (group index, slot index). The shipped
 * registry/.../FW<CAT>/fw_auto_generated.properties hold the same VERSION and TIMESTAMP (hex).
 * VERSION: bits 8-15 category, bits 0-7 build. TIMESTAMP: day<<27 | month<<23 | (year-2000)<<17 |
 * hour<<12 | minute<<6 | second, here 1 January 2024 at 01:00 to 05:00.
 *   group 1 Applicative  slot 0  0x0201  0x08B01000  STANDARD
 *                        slot 1  0x0401  0x08B02000  TFM (Gekko, Salamander, Iguana)
 *                        slot 2  0x0301  0x08B03000  TFM (Mantis)
 *                        slot 3  0x0101  0x08B04000  ATFM
 *   group 3 AutoTest     slot 0  0x0001  0x08B05000  AUTOTEST
 *   group 0 Fallback: empty. Empty slots read -1 / -1. Group index 2 does not exist.
 */
#define SLOT_COUNT 4
#define EMPTY { -1, -1 }
static const int32_t FLASH[4][SLOT_COUNT][2] = {
    { EMPTY, EMPTY, EMPTY, EMPTY },
    { { 0x0201, 0x08B01000 }, { 0x0401, 0x08B02000 }, { 0x0301, 0x08B03000 }, { 0x0101, 0x08B04000 } },
    { EMPTY, EMPTY, EMPTY, EMPTY },
    { { 0x0001, 0x08B05000 }, EMPTY, EMPTY, EMPTY },
};

/* The first 32-bit little-endian words of the settings buffer, in this order. */
enum { W_VERSION, W_MAJOR, W_MINOR, W_FRAME_SIZE, W_FMC_ADDR, W_FMC_SIZE, W_SHOT_ADDR, W_SHOT_SIZE,
       W_FOOTER_ADDR, W_FOOTER_SIZE, W_AUTOTEST_SIZE, W_COUNT };

#define HEADER_SIZE 0x54
#define CODER_COUNT 5
#define CODER_TIME 3
#define FRAME_PERIOD_US 40000 /* 25 frames per second */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;

static struct {
    int open, last_error, frame_id;
    uint8_t *settings, *padding;
    int has_settings;
    int32_t words[W_COUNT];
    int started, paused;
    int64_t started_ms;
    pthread_t producer;
    /* stream: F, C, W and R of the streaming protocol, and the layout latched at beginStream */
    uint8_t *ring;
    int64_t frame_size, capacity, written, consumed;
    int streaming, overrun;
    int32_t layout[W_COUNT];
    /* coders; the time coder counts milliseconds from time_since while coder_running */
    int32_t coders[CODER_COUNT];
    int coder_running;
    int64_t time_since;
} dev;

static int64_t now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (int64_t) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static int32_t le32(const uint8_t *p) {
    return (int32_t) ((uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24);
}

static void put16(uint8_t *p, int32_t v) {
    p[0] = (uint8_t) v;
    p[1] = (uint8_t) (v >> 8);
}

static void put32(uint8_t *p, int32_t v) {
    put16(p, v);
    put16(p + 2, v >> 16);
}

static int32_t coder_value(int i) {
    return dev.coders[i] + (i == CODER_TIME && dev.coder_running ? (int32_t) (now_ms() - dev.time_since) : 0);
}

/* Folds the time counted so far into the time coder, before a coder is changed. */
static void fold_time(void) {
    dev.coders[CODER_TIME] = coder_value(CODER_TIME);
    dev.time_since = now_ms();
}

/* Writes one whole frame at the next stride and publishes it; drops it if it would overwrite
 * unconsumed data. Called with the lock held. */
static void write_frame(void) {
    const int32_t *l = dev.layout;
    const int64_t f_size = dev.frame_size;
    const int32_t id = dev.frame_id++;
    if (dev.written - dev.consumed + f_size > dev.capacity) {
        dev.overrun = 1;
        return;
    }
    uint8_t *f = dev.ring + dev.written % dev.capacity;
    memset(f, 0, (size_t) f_size);
    put32(f, (int32_t) 0xFFCEACEA);
    put32(f + 0x04, (int32_t) f_size);
    put16(f + 0x0A, l[W_VERSION]);
    put16(f + 0x0C, dev.words[W_MAJOR]);
    put16(f + 0x0E, dev.words[W_MINOR]);
    put32(f + 0x10, id);
    for (int i = 0; i < CODER_COUNT; i++) {
        put32(f + 0x14 + 4 * i, coder_value(i));
    }
    /* data, FMC and software slots stay empty (size 0); the auto-test slot sits before the footer */
    put32(f + 0x2C, l[W_SHOT_ADDR]);
    put32(f + 0x34, l[W_FMC_ADDR]);
    put32(f + 0x44, l[W_FOOTER_ADDR] - l[W_AUTOTEST_SIZE]);
    put32(f + 0x48, l[W_AUTOTEST_SIZE]);
    put32(f + 0x4C, l[W_FOOTER_ADDR]);
    put32(f + 0x50, l[W_FOOTER_SIZE]);
    put32(f + l[W_FOOTER_ADDR], FRAME_PERIOD_US);
    put16(f + l[W_FOOTER_ADDR] + 4, 0xCEAC);
    dev.written += f_size;
}

static int producing(void) {
    return dev.open && dev.started && dev.streaming;
}

static void *produce(void *unused) {
    struct timespec next;
    pthread_mutex_lock(&lock);
    clock_gettime(CLOCK_REALTIME, &next);
    while (dev.started) {
        next.tv_nsec += FRAME_PERIOD_US * 1000L;
        if (next.tv_nsec >= 1000000000L) {
            next.tv_sec++;
            next.tv_nsec -= 1000000000L;
        }
        while (dev.started && pthread_cond_timedwait(&wake, &lock, &next) != ETIMEDOUT) {
        }
        if (producing()) {
            write_frame();
        }
    }
    pthread_mutex_unlock(&lock);
    return unused;
}

static void stop_acquisition(void) {
    pthread_mutex_lock(&lock);
    const int join = dev.started;
    dev.started = 0;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
    if (join) {
        pthread_join(dev.producer, NULL);
    }
}

/* Session */

JNIEXPORT jboolean JNICALL JNI(initialize_1log)(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(isEmulationMode)(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

static jboolean open_session(const int error) {
    pthread_mutex_lock(&lock);
    dev.last_error = error;
    dev.open = error == SESSION_NOERROR;
    if (dev.open) {
        dev.frame_id = 0;
    }
    pthread_mutex_unlock(&lock);
    return (jboolean) (error == SESSION_NOERROR);
}

/* Opens the firmware already loaded. */
JNIEXPORT jboolean JNICALL JNI(openSession)(JNIEnv *env, jobject self) {
    return open_session(SESSION_NOERROR);
}

/* (group index, slot index): an empty or unknown slot fails to load the FPGA. */
JNIEXPORT jboolean JNICALL JNI(openSessionFromSlot)(JNIEnv *env, jobject self, jint group, jint slot) {
    const int found = group >= 0 && group < 4 && slot >= 0 && slot < SLOT_COUNT && FLASH[group][slot][0] != -1;
    return open_session(found ? SESSION_NOERROR : SESSION_FPGA_ERROR);
}

/* (error code, open retry count) of the last open; true if that open succeeded. */
JNIEXPORT jboolean JNICALL JNI(getLastOpenSessionInfo)(JNIEnv *env, jobject self, jintArray errorCode, jintArray retryCount) {
    const jint error = dev.last_error, retries = 0;
    (*env)->SetIntArrayRegion(env, errorCode, 0, 1, &error);
    (*env)->SetIntArrayRegion(env, retryCount, 0, 1, &retries);
    return (jboolean) (error == SESSION_NOERROR);
}

JNIEXPORT void JNICALL JNI(closeSession)(JNIEnv *env, jobject self) {
    stop_acquisition();
    pthread_mutex_lock(&lock);
    dev.streaming = 0;
    dev.ring = NULL;
    dev.open = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL JNI(isSessionOpened)(JNIEnv *env, jobject self) {
    return (jboolean) dev.open;
}

/* Flash */

JNIEXPORT jint JNICALL JNI(getFlashSlotCountMax)(JNIEnv *env, jobject self, jint group) {
    return group == 0 || group == 1 || group == 3 ? SLOT_COUNT : 0;
}

static jint flash(const jint group, const jint slot, const int field) {
    return group >= 0 && group < 4 && slot >= 0 && slot < SLOT_COUNT ? FLASH[group][slot][field] : -1;
}

JNIEXPORT jint JNICALL JNI(getFlashVersion)(JNIEnv *env, jobject self, jint group, jint slot) {
    return flash(group, slot, 0);
}

JNIEXPORT jint JNICALL JNI(getFlashTimestamp)(JNIEnv *env, jobject self, jint group, jint slot) {
    return flash(group, slot, 1);
}

/* Acquisition */

JNIEXPORT jboolean JNICALL JNI(startAcquisition)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    const int ok = dev.open;
    if (ok && !dev.started) {
        dev.started = 1;
        dev.started_ms = now_ms();
        pthread_create(&dev.producer, NULL, produce, NULL);
    }
    pthread_mutex_unlock(&lock);
    return (jboolean) ok;
}

JNIEXPORT jboolean JNICALL JNI(stopAcquisition)(JNIEnv *env, jobject self) {
    stop_acquisition();
    return JNI_TRUE;
}

/* Writes one frame now, if frames can be produced. */
JNIEXPORT jboolean JNICALL JNI(triggerAcquisition)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    const int ok = producing();
    if (ok) {
        write_frame();
    }
    pthread_mutex_unlock(&lock);
    return (jboolean) ok;
}

/* Milliseconds since startAcquisition. */
JNIEXPORT jint JNICALL JNI(getTimerAcquisition)(JNIEnv *env, jobject self) {
    return dev.started ? (jint) (now_ms() - dev.started_ms) : 0;
}

/* The pause is only a state: frames keep being produced. */
JNIEXPORT jboolean JNICALL JNI(isAcquisitionPaused)(JNIEnv *env, jobject self) {
    return (jboolean) dev.paused;
}

JNIEXPORT jboolean JNICALL JNI(setAcquisitionPause)(JNIEnv *env, jobject self, jboolean state) {
    dev.paused = state;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(setAcquisitionPauseResumeFromCoderEnable)(JNIEnv *env, jobject self, jboolean enable) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(startStopTimer)(JNIEnv *env, jobject self, jboolean enable) {
    return JNI_TRUE;
}

/* (ring-buffer protect count low, high): a frame size that keeps `high` frames in 128 MiB. */
JNIEXPORT jint JNICALL JNI(getFrameSizeMax)(JNIEnv *env, jobject self, jint low, jint high) {
    const jint max = (128 << 20) / (high > 1 ? high : 1);
    return max < (64 << 20) ? max : (64 << 20);
}

/* Settings and stream */

static void copy_buffer(JNIEnv *env, jobject buffer, uint8_t **copy, jlong *size) {
    const uint8_t *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    *size = address ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    free(*copy);
    *copy = *size > 0 ? malloc((size_t) *size) : NULL;
    if (*copy) {
        memcpy(*copy, address, (size_t) *size);
    }
}

/* (settings buffer, 0, its capacity, ToF buffer or null, 0, its capacity): the capacities are
 * taken from the buffers. */
JNIEXPORT jboolean JNICALL JNI(updateSettings)(JNIEnv *env, jobject self, jobject settings, jint i1, jint i2,
                                               jobject padding, jint i3, jint i4) {
    jlong settings_size, padding_size;
    pthread_mutex_lock(&lock);
    copy_buffer(env, settings, &dev.settings, &settings_size);
    copy_buffer(env, padding, &dev.padding, &padding_size);
    for (int i = 0; i < W_COUNT; i++) {
        dev.words[i] = 4 * i + 4 <= settings_size ? le32(dev.settings + 4 * i) : 0;
    }
    dev.has_settings = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Latches the frame layout of the last settings; refused if it gives no frame that fits. */
JNIEXPORT jboolean JNICALL JNI(beginStream)(JNIEnv *env, jobject self, jobject buffer) {
    uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
    const jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    pthread_mutex_lock(&lock);
    const int32_t f_size = dev.words[W_FRAME_SIZE], footer = dev.words[W_FOOTER_ADDR];
    const int ok = dev.has_settings && address && f_size > 0 && f_size <= capacity
                   && footer >= HEADER_SIZE && footer + 6 <= f_size;
    if (ok) {
        memcpy(dev.layout, dev.words, sizeof dev.layout);
        dev.ring = address;
        dev.frame_size = f_size;
        dev.capacity = capacity / f_size * f_size;
        dev.written = dev.consumed = 0;
        dev.overrun = 0;
        dev.streaming = 1;
    }
    pthread_mutex_unlock(&lock);
    return (jboolean) ok;
}

/* Waits for a frame being written; the buffer is not touched afterwards. */
JNIEXPORT jboolean JNICALL JNI(endStream)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    dev.streaming = 0;
    dev.ring = NULL;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* (bytes consumed since the last call): returns the bytes written and not yet consumed. */
JNIEXPORT jint JNICALL JNI(updateStream)(JNIEnv *env, jobject self, jint consumed) {
    pthread_mutex_lock(&lock);
    const int64_t pending = dev.written - dev.consumed;
    dev.consumed += consumed < pending ? consumed : pending;
    const jint available = (jint) (dev.written - dev.consumed);
    pthread_mutex_unlock(&lock);
    return available;
}

/* Free bytes of the ring, or -1 once after a frame was dropped for want of room. */
JNIEXPORT jint JNICALL JNI(checkStream)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    const jint free_bytes = dev.overrun ? -1 : dev.streaming ? (jint) (dev.capacity - (dev.written - dev.consumed)) : 0;
    dev.overrun = 0;
    pthread_mutex_unlock(&lock);
    return free_bytes;
}

/* Coders: 1, 2, 3, time, external; masks use bit i for coder i. */

JNIEXPORT jboolean JNICALL JNI(getCoderValues)(JNIEnv *env, jobject self, jobject buffer) {
    uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
    const jlong count = (*env)->GetDirectBufferCapacity(env, buffer) / 4;
    pthread_mutex_lock(&lock);
    for (int i = 0; address && i < CODER_COUNT && i < count; i++) {
        put32(address + 4 * i, coder_value(i));
    }
    pthread_mutex_unlock(&lock);
    return (jboolean) (address != NULL);
}

JNIEXPORT jboolean JNICALL JNI(setCoderValues)(JNIEnv *env, jobject self, jobject buffer, jint mask) {
    const uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
    const jlong count = (*env)->GetDirectBufferCapacity(env, buffer) / 4;
    pthread_mutex_lock(&lock);
    fold_time();
    for (int i = 0; address && i < CODER_COUNT && i < count; i++) {
        if (mask & (1 << i)) {
            dev.coders[i] = le32(address + 4 * i);
        }
    }
    pthread_mutex_unlock(&lock);
    return (jboolean) (address != NULL);
}

JNIEXPORT jboolean JNICALL JNI(resetCoder)(JNIEnv *env, jobject self, jint mask) {
    pthread_mutex_lock(&lock);
    fold_time();
    for (int i = 0; i < CODER_COUNT; i++) {
        if (mask & (1 << i)) {
            dev.coders[i] = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

static jboolean move_coder(const jint index, const jint step) {
    if (index < 0 || index >= CODER_COUNT) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    fold_time();
    dev.coders[index] += step;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(incrementCoderValue)(JNIEnv *env, jobject self, jint index, jint step) {
    return move_coder(index, step);
}

JNIEXPORT jboolean JNICALL JNI(decrementCoderValue)(JNIEnv *env, jobject self, jint index, jint step) {
    return move_coder(index, -step);
}

/* Starts or freezes the time coder. */
JNIEXPORT jboolean JNICALL JNI(startStopCoder)(JNIEnv *env, jobject self, jboolean enable) {
    pthread_mutex_lock(&lock);
    fold_time();
    dev.coder_running = enable;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}
