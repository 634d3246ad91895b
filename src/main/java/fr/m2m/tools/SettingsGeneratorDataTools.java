/*
 * Static helpers that read salvoes and timeslots from settings data: they count timeslots, find
 * the largest emission or reception delay, and turn a basic frequency into a half-period value.
 */
package fr.m2m.tools;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;
import java.util.Set;

public class SettingsGeneratorDataTools {

  /**
   * Returns 0 when the salvo list is null. Entries that are neither ISalvo nor ISalvoTFM add
   * nothing, and an entry that is both is counted once, through the ISalvo branch.
   */
  public static int totalTimeslotCount(final IFullSettingsDataGeneric _data) {
    int _timeslotCount = 0;
    if (_data.getSalvoes() != null) {
      for (final ISalvoBase _salvoBase : (List<ISalvoBase>) (List) _data.getSalvoes()) {
        if (_salvoBase instanceof ISalvo) {
          _timeslotCount += ((ISalvo) _salvoBase).getTimeslotCount();
        } else if (_salvoBase instanceof ISalvoTFM) {
          _timeslotCount += ((ISalvoTFM) _salvoBase).getTimeslotCount();
        }
      }
    }
    return _timeslotCount;
  }

  public static double getDelayEmissionMax(final ITimeslot _timeslot) {
    // With no active emission channels the loop never runs, and the result is Double.MIN_VALUE.
    double _max = Double.MIN_VALUE;
    for (final Integer _channel : (Set<Integer>) (Set) _timeslot.getEmissionActiveChannels()) {
      final double _emissionDelay = _timeslot.getEmissionDelay(_channel);
      if (_max < _emissionDelay) {
        _max = _emissionDelay;
      }
    }
    return _max;
  }

  /**
   * Divides 1000 by the frequency and halves the result; for example, 5 gives 1000 / 5 = 200, then
   * 100.
   */
  public static double computeCentralFrequency(final double _basicFrequency) {
    final double _period = 1000.0 / _basicFrequency;
    final double _centralFrequency = _period / 2.0;
    return _centralFrequency;
  }

  /**
   * Uses the same arithmetic as computeCentralFrequency: 4 gives 250, then 125.
   */
  public static double computePulseWidth(final double _basicFrequency) {
    final double _centralFrequencyAsUs = 1000.0 / _basicFrequency;
    final double _halfWidth = _centralFrequencyAsUs / 2.0;
    return _halfWidth;
  }

  public static double getDelayReceptionMax(final ISalvo _salvo) {
    // A salvo with no active reception channels returns 0.0.
    double _maxDelayReception = 0.0;
    // Scans every timeslot of the salvo. Since the running maximum starts at 0.0 and Math.max is
    // used, the result is never below 0.0.
    for (final Integer _timeslotIndex : (Iterable<Integer>) (Iterable) MathUtil.count(_salvo.getTimeslotCount())) {
      final ITimeslot _timeslot = _salvo.getTimeslot(_timeslotIndex);
      for (final Integer _channel : (Set<Integer>) (Set) _timeslot.getReceptionActiveChannels()) {
        final double _receptionDelay = _timeslot.getReceptionDelay(_channel);
        _maxDelayReception = Math.max(_receptionDelay, _maxDelayReception);
      }
    }

    return _maxDelayReception;
  }

}
