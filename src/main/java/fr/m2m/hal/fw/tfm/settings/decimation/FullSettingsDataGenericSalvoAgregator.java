/*
 * Swaps only the salvo list of a generic settings object. Every other getter comes from the base
 * through the overwriter superclass.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.implementations.overwritter.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

/** View of generic settings whose salvoes are the given list; everything else is read from the base. */
public class FullSettingsDataGenericSalvoAgregator extends AFullSettingsDataGenericOverwritter {
    /**
     * The reference given is kept without a copy. Changes made later to that list show through
     * getSalvoes, and a null list is returned as null.
     */
    private final List<ISalvoBase> salvoes;

    public FullSettingsDataGenericSalvoAgregator(final IFullSettingsDataGeneric base, final List<ISalvoBase> salvoes) {
        super(base);
        this.salvoes = salvoes;
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        return salvoes;
    }
}
