/*
 * Writes the salvo boundaries into the settings buffer through an IBufferMapper. The field name is
 * built by appending the salvo number, so salvo 1 writes indice_time_slot_max_rafale1 and salvo 2
 * writes indice_time_slot_max_rafale2. The count of active salvos goes to rafales_actives_qty.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;

/**
 * Writes the salvo boundaries: indice_time_slot_max_rafale1 is the last timeslot of the first salvo.
 */
public class ChunkSalvoInfoSetter implements IChunkSalvoInfoSetter {

    private final IBufferMapper bufferMapper;

    public ChunkSalvoInfoSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_indice_time_slot_max_rafale(final int salvo, final int lastTimeslot) {
        // The salvo number is appended unchanged, because callers pass it 1-based and it must
        // match the 1 suffix of the first field.
        bufferMapper.setUnsignedValue("indice_time_slot_max_rafale" + salvo, 0, lastTimeslot);
    }

    @Override
    public void set_staticParam_rafales_actives_qty(final int count) {
        bufferMapper.setUnsignedValue("rafales_actives_qty", 0, count);
    }
}
