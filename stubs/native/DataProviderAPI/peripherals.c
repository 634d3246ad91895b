/*
 * Stand-in for the device behind libDataProviderAPI (no acquisition hardware exists here).
 * This file: the IO groups, the EEPROM blocks holding the calibration, the FIR computation and
 * the auto-test results export. Called from
 * fr.m2m.hal.platform.portable.lowlevel.DataProviderAPINative.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) Java_fr_m2m_hal_platform_portable_lowlevel_DataProviderAPINative_##name

/* IO: one group; its output i is wired back to its input i. */

#define IO_COUNT 4
static const char *const IO_INPUTS[IO_COUNT] = { "IN_0", "IN_1", "IN_2", "IN_3" };
static const char *const IO_OUTPUTS[IO_COUNT] = { "OUT_0", "OUT_1", "OUT_2", "OUT_3" };
static jboolean io_states[IO_COUNT];

static int io_valid(const jint group, const jint index) {
    return group == 0 && index >= 0 && index < IO_COUNT;
}

JNIEXPORT jint JNICALL JNI(getIOGroupCount)(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jstring JNICALL JNI(getIOGroupName)(JNIEnv *env, jobject self, jint group) {
    return group == 0 ? (*env)->NewStringUTF(env, "GPIO") : NULL;
}

JNIEXPORT jint JNICALL JNI(getIOGroupOutputCount)(JNIEnv *env, jobject self, jint group) {
    return group == 0 ? IO_COUNT : 0;
}

JNIEXPORT jint JNICALL JNI(getIOGroupInputCount)(JNIEnv *env, jobject self, jint group) {
    return group == 0 ? IO_COUNT : 0;
}

JNIEXPORT jstring JNICALL JNI(getIOGroupInputName)(JNIEnv *env, jobject self, jint group, jint index) {
    return io_valid(group, index) ? (*env)->NewStringUTF(env, IO_INPUTS[index]) : NULL;
}

JNIEXPORT jstring JNICALL JNI(getIOGroupOutputName)(JNIEnv *env, jobject self, jint group, jint index) {
    return io_valid(group, index) ? (*env)->NewStringUTF(env, IO_OUTPUTS[index]) : NULL;
}

JNIEXPORT void JNICALL JNI(setIOGroupOutput)(JNIEnv *env, jobject self, jint group, jint index, jboolean state) {
    if (io_valid(group, index)) {
        io_states[index] = state;
    }
}

JNIEXPORT jboolean JNICALL JNI(getIOGroupInput)(JNIEnv *env, jobject self, jint group, jint index) {
    return io_valid(group, index) ? io_states[index] : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI(enableIODebugSignals)(JNIEnv *env, jobject self, jboolean enable) {
    return JNI_TRUE;
}

/* EEPROM: blocks 2, 3 and 4 (calibration gains conv 0, conv 1, PA), erased (0xFF) until written;
 * kept for the life of the process. */

#define EEPROM_FIRST 2
#define EEPROM_COUNT 3
#define EEPROM_SIZE 1024
static uint8_t eeprom[EEPROM_COUNT][EEPROM_SIZE];
static int eeprom_erased;

static uint8_t *eeprom_block(const jint id) {
    if (!eeprom_erased) {
        memset(eeprom, 0xFF, sizeof eeprom);
        eeprom_erased = 1;
    }
    return id >= EEPROM_FIRST && id < EEPROM_FIRST + EEPROM_COUNT ? eeprom[id - EEPROM_FIRST] : NULL;
}

JNIEXPORT jboolean JNICALL JNI(isSystemInfoAvailable)(JNIEnv *env, jobject self, jint id, jbooleanArray result) {
    const jboolean available = eeprom_block(id) != NULL;
    (*env)->SetBooleanArrayRegion(env, result, 0, 1, &available);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(getSystemInfoSizeMax)(JNIEnv *env, jobject self, jint id, jintArray result) {
    const jint size = EEPROM_SIZE;
    if (!eeprom_block(id)) {
        return JNI_FALSE;
    }
    (*env)->SetIntArrayRegion(env, result, 0, 1, &size);
    return JNI_TRUE;
}

/* Fills the whole buffer: the block, then 0xFF. */
JNIEXPORT jboolean JNICALL JNI(readSystemInfo)(JNIEnv *env, jobject self, jint id, jobject buffer) {
    const uint8_t *block = eeprom_block(id);
    uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
    const jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    if (!block || !address) {
        return JNI_FALSE;
    }
    const size_t n = capacity < EEPROM_SIZE ? (size_t) capacity : EEPROM_SIZE;
    memcpy(address, block, n);
    memset(address + n, 0xFF, (size_t) capacity - n);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(writeSystemInfo)(JNIEnv *env, jobject self, jint id, jobject buffer) {
    uint8_t *block = eeprom_block(id);
    const uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
    const jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    if (!block || !address) {
        return JNI_FALSE;
    }
    memcpy(block, address, capacity < EEPROM_SIZE ? (size_t) capacity : EEPROM_SIZE);
    return JNI_TRUE;
}

/* FIR: a 64-tap band-pass (difference of two sincs), normalised to unit gain at the band centre. */

#define FIR_TAPS 64

static jobject new_buffer(JNIEnv *env, const size_t size, void **data) {
    *data = calloc(1, size);
    return *data ? (*env)->NewDirectByteBuffer(env, *data, (jlong) size) : NULL;
}

/* (phased array, sampling frequency, low edge, high edge in Hz, out: band used): little-endian
 * double taps, or null when the band is empty below the Nyquist frequency. */
JNIEXPORT jobject JNICALL JNI(computeFir)(JNIEnv *env, jobject self, jboolean phasedArray, jdouble sampling,
                                          jdouble low, jdouble high, jdoubleArray band) {
    const double used[2] = { low > 0 ? low : 0, high < sampling / 2 ? high : sampling / 2 };
    const double w1 = 2 * M_PI * used[0] / sampling, w2 = 2 * M_PI * used[1] / sampling;
    double taps[FIR_TAPS], re = 0, im = 0;
    if (!(used[0] < used[1])) {
        return NULL;
    }
    for (int i = 0, k = -FIR_TAPS / 2; i < FIR_TAPS; i++, k++) {
        taps[i] = k == 0 ? w2 - w1 : (sin(k * w2) - sin(k * w1)) / k;
        const double phase = -M_PI * i * (used[0] + used[1]) / sampling;
        re += taps[i] * cos(phase);
        im += taps[i] * sin(phase);
    }
    const double norm = sqrt(re * re + im * im);
    void *data;
    jobject buffer = norm > 0 ? new_buffer(env, sizeof taps, &data) : NULL;
    if (buffer) {
        for (int i = 0; i < FIR_TAPS; i++) {
            taps[i] /= norm;
        }
        memcpy(data, taps, sizeof taps);
        (*env)->SetDoubleArrayRegion(env, band, 0, 2, used);
    }
    return buffer;
}

/* (taps from computeFir, out: multiplier, full scale): 64 little-endian int32 taps scaled so the
 * largest is 127, and the multiplier full scale / scale that restores the gain. */
JNIEXPORT jobject JNICALL JNI(convertFir)(JNIEnv *env, jobject self, jobject taps, jintArray multiplier, jint fullScale) {
    const double *in = (*env)->GetDirectBufferAddress(env, taps);
    const jlong count = (*env)->GetDirectBufferCapacity(env, taps) / (jlong) sizeof(double);
    double max = 0;
    for (jlong i = 0; in && i < count && i < FIR_TAPS; i++) {
        max = fmax(max, fabs(in[i]));
    }
    void *data;
    jobject buffer = max > 0 ? new_buffer(env, FIR_TAPS * sizeof(int32_t), &data) : NULL;
    if (buffer) {
        const double factor = 127 / max;
        const jint mult = (jint) (fullScale / factor - 0.5);
        for (jlong i = 0; i < count && i < FIR_TAPS; i++) {
            ((int32_t *) data)[i] = (int32_t) lround(in[i] * factor);
        }
        (*env)->SetIntArrayRegion(env, multiplier, 0, 1, &mult);
    }
    return buffer;
}

/* Releases a buffer of computeFir or convertFir. */
JNIEXPORT void JNICALL JNI(deleteByteBuffer)(JNIEnv *env, jobject self, jobject buffer) {
    if (buffer) {
        free((*env)->GetDirectBufferAddress(env, buffer));
    }
}

/* (locked frame or null, tests description file, results file): one result line per described
 * test; the stand-in runs no test, so each is NOT_RUN. */
JNIEXPORT jboolean JNICALL JNI(exportFrameAutoTestResults)(JNIEnv *env, jobject self, jobject frame,
                                                           jstring descriptionPath, jstring resultsPath) {
    const char *description = (*env)->GetStringUTFChars(env, descriptionPath, NULL);
    const char *results = (*env)->GetStringUTFChars(env, resultsPath, NULL);
    FILE *in = fopen(description, "r");
    FILE *out = in ? fopen(results, "w") : NULL;
    char line[1024];
    while (out && fgets(line, sizeof line, in)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] && line[0] != '#') {
            fprintf(out, "%s;NOT_RUN\n", line);
        }
    }
    const int ok = out != NULL && fclose(out) == 0;
    if (in) {
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, descriptionPath, description);
    (*env)->ReleaseStringUTFChars(env, resultsPath, results);
    return (jboolean) ok;
}
