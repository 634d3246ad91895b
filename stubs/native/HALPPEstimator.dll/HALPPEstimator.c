/*
 * Stand-in for the processing-time estimator library (HALPPEstimator.dll), which can't be had.
 * A plain model of the time a device needs per shot and per salvo, in microseconds:
 *
 *   conventional shot = shot overhead + water time + material time (fire, flight, digitized window)
 *                       + latency of the enabled processing stages (samples / sampling frequency)
 *                       + gate processing (pulse width, decimating gate latency)
 *                       + transfer of the decimated window samples (main gate, and D-scan gate if on)
 *   TFM shot          = shot overhead + acquisition (pulse, water, material) + image computation
 *                       (pixel count x pixel time); in double bank mode the image is computed while
 *                       the next emission acquires, so the longer of the two counts, not their sum
 *   salvo             = salvo overhead + shots x averaging x shot period, where the period is the
 *                       shot time, or 1 / user PRF when that is longer
 *
 * Material and water times are in us, sampling frequencies in MHz, pulse widths in ns, PRFs in Hz.
 * The arguments are read as the Java callers pass them; in places the parameter names of the Java
 * interfaces differ (the estimator interface documents that callers match by position).
 * *_LoadConfig reads the per-stage timings from a HALPPConfig.ini of "key = value" lines (blank
 * lines and lines starting with '#' or ';' are skipped). It fails, keeping the previous timings,
 * when the file is missing, a line is not a known key with a number, or a key of KEYS is absent.
 * The five Iguana TFM part times that IIguanaHALPPEstimatorTFM also declares (shot digit, analog,
 * dummy, post-process and gate-process times) are not provided: no code calls them.
 */
#include <math.h>
#include <stdio.h>
#include <string.h>

enum { SHOT_US, SALVO_US, TRANSFER_US, AVG, CONV, IIR, FIR, ENVELOP, TCG, GATE, TFM_PIXEL_US, ADC_MHZ,
       KEY_COUNT };

static const char *const KEYS[KEY_COUNT] = {
    "shot_overhead_us", "salvo_overhead_us", "transfer_us", "avg_latency", "conv_latency",
    "iir_latency", "fir_latency", "envelop_latency", "tcg_latency", "gate_latency", "tfm_pixel_us",
    "adc_mhz"
};

static double gen1_std[KEY_COUNT], gen1_tfm[KEY_COUNT], igu_std[KEY_COUNT], igu_tfm[KEY_COUNT];

static int load_config(const char *path, double *config)
{
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return 0;
    }
    double values[KEY_COUNT];
    unsigned seen = 0;
    int valid = 1;
    char line[256], key[64];
    while (valid && fgets(line, sizeof line, file) != NULL) {
        const char *p = line + strspn(line, " \t\r\n");
        if (*p == '\0' || *p == '#' || *p == ';') {
            continue;
        }
        double value;
        char extra;
        valid = sscanf(p, "%63[^= \t] = %lf %c", key, &value, &extra) == 2;
        int i = 0;
        while (valid && i < KEY_COUNT && strcmp(KEYS[i], key) != 0) {
            i++;
        }
        valid = valid && i < KEY_COUNT;
        if (valid) {
            values[i] = value;
            seen |= 1u << i;
        }
    }
    fclose(file);
    if (!valid || seen != (1u << KEY_COUNT) - 1) {
        return 0;
    }
    memcpy(config, values, sizeof values);
    return 1;
}

/* Latency of the enabled filtering stages. */
static double post_process(const double *c, double fs, int avg, int conv, int iir, int fir, int envelop)
{
    return ((avg ? c[AVG] : 0) + (conv ? c[CONV] : 0) + (iir ? c[IIR] : 0) + (fir ? c[FIR] : 0)
            + (envelop ? c[ENVELOP] : 0)) / fs;
}

/* Pulse, then the gates: decimating by d takes d x gate latency samples. */
static double gate_process(const double *c, double fs, double pulse_ns, int main_decimation, int dscan,
                           int dscan_decimation)
{
    return pulse_ns / 1000 + c[GATE] * (main_decimation + (dscan ? dscan_decimation : 0)) / fs;
}

static double conv_shot(const double *c, double material, double water, double fs, int avg, int conv,
                        int iir, int fir, int envelop, int tcg, int main_decimation, int dscan,
                        int dscan_decimation, double pulse_ns)
{
    double samples = material * fs;
    double transfer = samples * c[TRANSFER_US] * (1.0 / main_decimation + (dscan ? 1.0 / dscan_decimation : 0));
    return c[SHOT_US] + water + material + post_process(c, fs, avg, conv, iir, fir, envelop)
           + (tcg ? c[TCG] / fs : 0) + gate_process(c, fs, pulse_ns, main_decimation, dscan, dscan_decimation)
           + transfer;
}

static double tfm_shot(const double *c, int pulse_ns, int dual_bank, int pixel_count, double material,
                       double water)
{
    double acquisition = pulse_ns / 1000.0 + water + material;
    double image = pixel_count * c[TFM_PIXEL_US];
    return c[SHOT_US] + (dual_bank ? fmax(acquisition, image) : acquisition + image);
}

/* A PRF of 0 or less sets no period. */
static double salvo(const double *c, double shot, int shots, double prf_hz)
{
    return c[SALVO_US] + shots * (prf_hz > 0 ? fmax(shot, 1e6 / prf_hz) : shot);
}

/* Functions of one family and firmware, on that firmware's configuration. */
#define STD_FUNCTIONS(PREFIX, CONFIG)                                                                   \
    int PREFIX##_STD_LoadConfig(const char *path)                                                      \
    {                                                                                                  \
        return load_config(path, CONFIG);                                                              \
    }                                                                                                  \
    double PREFIX##_STD_compute_shot_total_process_time(double material, double water, double fs,      \
            int avg, int conv, int iir, int fir, int envelop, int tcg, int main_decimation, int dscan,  \
            int dscan_decimation, double pulse_ns)                                                     \
    {                                                                                                  \
        return conv_shot(CONFIG, material, water, fs, avg, conv, iir, fir, envelop, tcg,               \
                         main_decimation, dscan, dscan_decimation, pulse_ns);                          \
    }                                                                                                  \
    double PREFIX##_STD_compute_salvo_total_process_time_at_user_prf(double material, double water,    \
            double fs, int avg, int avg_quantity, int conv, int iir, int fir, int envelop, int tcg,     \
            int main_decimation, int dscan, int dscan_decimation, double pulse_ns, int shots,          \
            double prf_hz)                                                                             \
    {                                                                                                  \
        double shot = conv_shot(CONFIG, material, water, fs, avg, conv, iir, fir, envelop, tcg,        \
                                main_decimation, dscan, dscan_decimation, pulse_ns);                   \
        return salvo(CONFIG, shot, shots * (avg ? avg_quantity : 1), prf_hz);                          \
    }                                                                                                  \
    double PREFIX##_STD_compute_salvo_total_process_time(double material, double water, double fs,     \
            int avg, int avg_quantity, int conv, int iir, int fir, int envelop, int tcg,               \
            int main_decimation, int dscan, int dscan_decimation, double pulse_ns, int shots)          \
    {                                                                                                  \
        return PREFIX##_STD_compute_salvo_total_process_time_at_user_prf(material, water, fs, avg,     \
                avg_quantity, conv, iir, fir, envelop, tcg, main_decimation, dscan, dscan_decimation,  \
                pulse_ns, shots, 0);                                                                   \
    }

/* The conventional-salvo functions of a TFM firmware take no shot count: they time one shot. */
#define TFM_FUNCTIONS(PREFIX, CONFIG)                                                                   \
    int PREFIX##_TFM_LoadConfig(const char *path)                                                      \
    {                                                                                                  \
        return load_config(path, CONFIG);                                                              \
    }                                                                                                  \
    double PREFIX##_TFM_compute_shot_tfm_time(int pulse_ns, int dual_bank, int pixel_count,            \
            double material, double water)                                                             \
    {                                                                                                  \
        return tfm_shot(CONFIG, pulse_ns, dual_bank, pixel_count, material, water);                    \
    }                                                                                                  \
    double PREFIX##_TFM_compute_shot_total_process_time(double material, double water, double fs,      \
            int avg, int conv, int iir, int fir, int envelop, int tcg, int main_decimation, int dscan,  \
            int dscan_decimation, int pulse_ns)                                                        \
    {                                                                                                  \
        return conv_shot(CONFIG, material, water, fs, avg, conv, iir, fir, envelop, tcg,               \
                         main_decimation, dscan, dscan_decimation, pulse_ns);                          \
    }                                                                                                  \
    double PREFIX##_TFM_compute_salvo_tfm_total_process_time_at_user_prf(int shots, int pulse_ns,      \
            int dual_bank, int pixel_count, double material, double water, double prf_hz)             \
    {                                                                                                  \
        return salvo(CONFIG, tfm_shot(CONFIG, pulse_ns, dual_bank, pixel_count, material, water),      \
                     shots, prf_hz);                                                                   \
    }                                                                                                  \
    double PREFIX##_TFM_compute_salvo_tfm_total_process_time(int shots, int pulse_ns, int dual_bank,   \
            int pixel_count, double material, double water)                                            \
    {                                                                                                  \
        return PREFIX##_TFM_compute_salvo_tfm_total_process_time_at_user_prf(shots, pulse_ns,          \
                dual_bank, pixel_count, material, water, 0);                                           \
    }                                                                                                  \
    double PREFIX##_TFM_compute_salvo_conv_total_process_time_at_user_prf(double material,             \
            double water, double fs, int avg, int avg_quantity, int iir, int fir, int envelop,         \
            int tcg, int main_decimation, int dscan, int dscan_decimation, int pulse_ns,               \
            double prf_hz)                                                                             \
    {                                                                                                  \
        double shot = conv_shot(CONFIG, material, water, fs, avg, 1, iir, fir, envelop, tcg,           \
                                main_decimation, dscan, dscan_decimation, pulse_ns);                   \
        return salvo(CONFIG, shot, avg ? avg_quantity : 1, prf_hz);                                    \
    }                                                                                                  \
    double PREFIX##_TFM_compute_salvo_conv_total_process_time(double material, double water,           \
            double fs, int avg, int avg_quantity, int iir, int fir, int envelop, int tcg,              \
            int main_decimation, int dscan, int dscan_decimation, int pulse_ns)                        \
    {                                                                                                  \
        return PREFIX##_TFM_compute_salvo_conv_total_process_time_at_user_prf(material, water, fs,     \
                avg, avg_quantity, iir, fir, envelop, tcg, main_decimation, dscan, dscan_decimation,   \
                pulse_ns, 0);                                                                          \
    }

STD_FUNCTIONS(HALPPE_GEN1, gen1_std)
TFM_FUNCTIONS(HALPPE_GEN1, gen1_tfm)
STD_FUNCTIONS(HALPPE_IGU, igu_std)
TFM_FUNCTIONS(HALPPE_IGU, igu_tfm)
