/*
 * Turns settings-data objects for the trigger, the coder inputs, coder simulation and one salvo's
 * PRF into firmware parameters by pushing values through the chunk setter interfaces. Each static
 * method reads one settings object and writes only to the setter it is given, so the methods share
 * no state. Settings the firmware cannot express, such as an unknown trigger type or more than one
 * button coder, raise HALSettingsGeneratorDataInvalidException.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter.Sq_acq_mode;
import fr.m2m.hal.settings.data.interfaces.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.ECoderTopDetectionMode;
import fr.m2m.hal.settings.data.interfaces.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderButton;
import fr.m2m.hal.settings.data.interfaces.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;

import java.util.EnumSet;

public abstract class GenericFwGenericSettingsGeneratorHelper {

	static public void initializeTrigger(IChunkTriggerSetter s, ITrigger trigger) {
		// The period is 1000 divided by the visualization frequency, plus 0.5 and then truncated
		// to int, so a fractional result rounds to nearest; for example a frequency of 3 gives
		// 333.33 + 0.5, which becomes 333.
		int c_timer_soft_visualization = (int) (1000 / trigger.getVisualizationTimerFrequency() + 0.5);
		Sq_acq_mode sq_acq_mode;
		int c_timer_soft;
		int c_cnt_top_coder;
		boolean codeur_inhib_actif;

		// Continuous acquisition uses the software timer with a zero period, and it is the only
		// mode that takes the coder inhibit flag from the trigger.
		if (trigger.getType() == ETriggerType.CONTINUE) {
			sq_acq_mode = Sq_acq_mode.TIMER_SOFT;
			c_timer_soft = 0;
			codeur_inhib_actif = trigger.isInhibActive();
			c_cnt_top_coder = 0;
		} else if (trigger.getType() == ETriggerType.TIMER) {
			sq_acq_mode = Sq_acq_mode.TIMER_SOFT;
			// The timer period is rounded the same way as the visualization period: a frequency of
			// 30 gives 33.33 + 0.5, which becomes 33.
			c_timer_soft = (int) (1000 / trigger.getTimerFrequency() + 0.5);
			codeur_inhib_actif = false;
			c_cnt_top_coder = 0;
		} else {
			// Coder-driven triggers map inputs 1 to 3 onto the firmware's coder acquisition modes,
			// and any other trigger type is rejected here.
			switch (trigger.getType()) {
			case CODER_INPUT_1:
				sq_acq_mode = Sq_acq_mode.CODEUR1;
				break;
			case CODER_INPUT_2:
				sq_acq_mode = Sq_acq_mode.CODEUR2;
				break;
			case CODER_INPUT_3:
				sq_acq_mode = Sq_acq_mode.CODEUR3;
				break;
			default:
				throw new HALSettingsGeneratorDataInvalidException("Invalid trigger type");
			}
			c_cnt_top_coder = trigger.getCoderStep();
			c_timer_soft = 0;
			codeur_inhib_actif = false;
		}

		// Every branch above assigns all five locals, so the firmware receives a full, consistent
		// set of trigger parameters whichever mode is chosen.
		s.set_staticParam_c_timer_soft_visualization(c_timer_soft_visualization);
		s.set_staticParam_sq_acq_mode(sq_acq_mode);
		s.set_staticParam_c_timer_soft(c_timer_soft);
		s.set_staticParam_codeur_inhib_actif(codeur_inhib_actif);
		s.set_staticParam_c_cnt_top_coder(c_cnt_top_coder);
	}

	/**
	 * Only inputs 1 to 3 are simulated, and each input's getIdx() selects the firmware slot that
	 * receives its direction, frequency and mux flag.
	 */
	public static void initializeCoderSimu(IChunkCoderSetter s, ICoderSimu simuCoder) {
		for (ECoderInput coder : EnumSet.of(ECoderInput.INPUT_1, ECoderInput.INPUT_2, ECoderInput.INPUT_3)) {
			s.set_staticParam_c_simu_d(coder.getIdx(), simuCoder.isDirectionInverted(coder));
			s.set_staticParam_c_simu_v(coder.getIdx(), simuCoder.getFrequency(coder));
			s.set_staticParm_c_mux_coder(coder.getIdx(), simuCoder.isSimuEnabled(coder));
		}
	}

	public static void initializeCoder(IChunkCoderSetter s, ICoder cfgCoder) {
		boolean foundButton = false;
		// Walks every coder input; a null entry means the input is not configured and it leaves
		// the setter untouched.
		for (ECoderInput coderInput : ECoderInput.values()) {
			ICoderInput coderCfg = cfgCoder.getCoderInput(coderInput);
			if (coderCfg == null) {
				continue;
			}

			if (coderCfg instanceof ICoderButton) {
				// Several buttons not supported
				if (foundButton) {
					throw new HALSettingsGeneratorDataInvalidException("Only one coder button allowed !");
				}
				foundButton = true;

				ICoderButton buttonCoderCfg = (ICoderButton) coderCfg;

				// A button coder turns on rollscan, converting the long-press duration through
				// getFwValue(), and switches both in/out mux flags on.
				s.set_staticParam_rollscan_press_duration(buttonCoderCfg.getLongPressDuration().getFwValue());

				s.set_staticParam_rollscan_enable(true);
				s.set_staticParam_inout_mux(true, true);

				// Builds a bit mask with one bit per input that a long press resets; inputs with
				// indices 0 and 2 give 0b101, which is 5.
				int mask = 0;
				for (ECoderInput c : buttonCoderCfg.getCoderInputResetByLongPress()) {
					mask |= 1 << c.getIdx();
				}
				s.set_staticParam_rollscan_en_raz(mask);

				// The input wired to the button keeps the quadrature flag from its detection mode
				// but has both inversions forced off.
				s.set_staticParam_c_state_coder_quadratureMode(coderInput.getIdx(),
						coderCfg.getTopDetectionMode() == ECoderTopDetectionMode.QUADRATURE);
				s.set_staticParam_c_state_coder_inputAB_inversion(coderInput.getIdx(), false);
				s.set_staticParam_c_state_coder_invert(coderInput.getIdx(), false);
			} else {
				ICoderInput coderInputCfg = coderCfg;
				// For ordinary inputs 1 to 3, the invert flag comes from the settings, and
				// clock-and-direction detection is signalled through the AB-inversion flag. The
				// time and trigger inputs need no coder state, and any other input throws.
				switch (coderInput) {
				case INPUT_1:
				case INPUT_2:
				case INPUT_3:
					s.set_staticParam_c_state_coder_invert(coderInput.getIdx(), coderInputCfg.isInverted());
					s.set_staticParam_c_state_coder_quadratureMode(coderInput.getIdx(),
							coderInputCfg.getTopDetectionMode() == ECoderTopDetectionMode.QUADRATURE);
					s.set_staticParam_c_state_coder_inputAB_inversion(coderInput.getIdx(),
							coderInputCfg.getTopDetectionMode() == ECoderTopDetectionMode.CLOCK_AND_DIRECTION);
					break;
				case INPUT_TIME:
				case INPUT_TRIGGER:
					break;
				default:
					throw new UnsupportedOperationException();
				}
			}
		}
	}

	/**
	 * Sets one PRF on every shot of the chosen salvo. Shot indices are global across salvoes, so
	 * the first shot is the sum of the timeslot counts of all earlier salvoes. For example, with
	 * salvoes of 4 and 3 timeslots and salvo index 1, the loop covers shots 4 to 6. A salvo with
	 * no timeslots writes nothing.
	 */
	public static void configurePartialPRF(IChunkDigitizationPASetter s, IFullSettingsDataGeneric salvoes,
			IPartialSettingsPRF prf) {
		ISalvoBase salvo = salvoes.getSalvoes().get(prf.getSalvoIdx());
		int firstShot = 0;
		for (int idx = 0; idx < prf.getSalvoIdx(); ++idx) {
			firstShot += salvoes.getSalvoes().get(idx).getTimeslotCount();
		}
		final int lastShot = firstShot + salvo.getTimeslotCount() - 1;

		for (int shotid = firstShot; shotid <= lastShot; ++shotid) {
			s.set_dynamicParam_sq_prf_value(shotid, prf.getPRF());
		}
	};
}
