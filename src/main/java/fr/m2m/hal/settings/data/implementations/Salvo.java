/*
 * Conventional salvo. It adds the gate list and the signal type to the shared salvo fields, and
 * returns both as they are.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.ESignalType;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;

import java.util.ArrayList;
import java.util.List;

/** Conventional salvo. */
public class Salvo extends ASalvoBase<ITimeslot> implements ISalvo {
    /**
     * The list starts empty. getGates returns this same list, not a copy.
     */
    public List<IGate> gates = new ArrayList<>();
    public ESignalType signalType;

    public Salvo() {
    }

    @Override
    public List<IGate> getGates() {
        return gates;
    }

    @Override
    public ESignalType getSignalType() {
        return signalType;
    }
}
