package fr.m2m.hal.platform.portable.generic.calibration;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.maths.MathUtil;

import java.io.File;

/**
 * Converts a requested value into a table value by linear interpolation between neighbouring
 * entries. It also regenerates PA or conv tables from measured reference voltages.
 * getValueLinearized reads only the short table.
 */
public class LinearizationTool {
  public static void main(String[] args) {
    // With step 1.0, value v lies between entries floor(v) and floor(v)+1. For example, 2.5 gives
    // 8 + 0.5 × (10 − 8) = 9.0 with no remainder, and 5.5 saturates to 30 with remainder 0.5.
    short calTable[] = new short[] {3, 4, 8, 10, 15, 30};
    LinearizationTool tool = new LinearizationTool(calTable, 1.0, 1.0);
    double[] linearized = null;
    for(double value = 0.0; value < 6; value+=0.5) {
      linearized = tool.getValueLinearized(value, linearized);
      LogSettings.printLn("value = " + value+ "  Linearized: value = "+linearized[0]+"  + " + linearized[1]);

    }

  }

  private final double tableStep;

  private short[] calibrationTable;
  private final double precision;
  private final double[] calTable;


  public LinearizationTool(short[] calTable, double step, double precision)
  {
    this.calTable = null;
    this.precision = precision;
    this.tableStep = step;
    this.calibrationTable = calTable;

  }

  /**
   * This constructor leaves the short table null. getValueLinearized needs it, so it only works
   * after linearizeTablePA or linearizeTableConv has stored one.
   */
  public LinearizationTool(double[] calTable, double step, double precision)
  {
    this.calibrationTable = null;
    this.precision = precision;
    this.tableStep = step;
    this.calTable = calTable;

  }

  public short[] getCalibrationTable() {
    return this.calibrationTable;
  }

  /**
   * @param currentValue  Tension demandée par l'utilisateurs
   * @param out tension demandée linéarisée et avec un offset
   * @return out, alloué si null
   */
  public double[] getValueLinearized(double currentValue, double[] out) {

    // The cast truncates, so for non-negative values this is the floor index of the lower
    // neighbour.
    int lowerNumber = (int) (currentValue / this.tableStep);
    int upperNumber = lowerNumber + 1;
    // Passing the previous result back in reuses it instead of allocating; a supplied array needs
    // at least two slots.
    if (out == null) {
      out = new double[2];
    }
    double lowerLinearizedValue = lowerNumber * this.tableStep; // Tension entre les valeurs de seuil min et max de la table de calibration
    double upperLinearizedValue = upperNumber * this.tableStep; // Tension entre les valeurs de seuil min et max de la table de calibration

    // Past the table, out[0] holds the last entry and out[1] the part of the value beyond the last
    // table position, so nothing is lost.
    if ((lowerNumber >= this.calibrationTable.length) || (upperNumber >= this.calibrationTable.length)) {
      // La valeur demandée est trop élevé par rapport au limites --> Gain max attendu
      out[0] = this.calibrationTable[this.calibrationTable.length - 1] / this.precision;
      out[1] = (currentValue - this.tableStep * (this.calibrationTable.length - 1));
    }
    else {
      // Table entries are stored scaled by precision. For example, precision 10 and entry 125 give
      // 12.5.
      double lowerTension = this.calibrationTable[lowerNumber] / this.precision;
      double upperTension = this.calibrationTable[upperNumber] / this.precision;

      // interpolation linéaire entre les deux points de la table
      out[0] = ((currentValue - lowerLinearizedValue) / (upperLinearizedValue - lowerLinearizedValue) * (upperTension - lowerTension) + lowerTension);
      // Rounds to the precision grid, so precision 10 keeps one decimal.
      out[0] = Math.round(out[0] * this.precision) / this.precision;
      out[1] = 0; // no remaining
    }
    return out;
  }

  /**
   *
   * @param tension_pref
   *          Table de tension de référence mesurée aux bornes du PA
   * @param indiceRefGain
   *          Position du gain sur lequel on doit se baser pour le recalage
   * @param fichierCalibPaVHT
   *          Fichier de configuration "brute" sous sa forme default
   * @param lissageCalib
   *          non utilisé
   * @return Table linearisée de la tension de commande des PAs
   */
  public short[] linearizeTablePA(double[] tension_pref, double indiceRefGain, File fichierCalibPaVHT, boolean lissageCalib)
  {
    // The default table read from the file is indexed up to tension_pref.length - 1, so it must
    // hold at least that many entries.
    short[] tab_tension = new DefaultCalibrationValuesShort(fichierCalibPaVHT).getData();

    // -------------------------------------
    // switch gain, tension to tension, gain
    // -------------------------------------
    double[] gain_pref = new double[tension_pref.length];
    double[] tab_tension_gain = new double[tension_pref.length]; // Table de tension reordonnée dans l'ordre croissant des gains
    short[] tensionReORdonnee     = new short[tension_pref.length]; // Table des tensions linéarisées dans l'ordre croissant des gains
    short[] geloFinal        = new short[tension_pref.length]; // géloi finale reordonnée dans le sens décroissant
    short[] geloTemporaire     = new short[tension_pref.length]; // géloi temporaire utilisée lors du recallage


    // Décalage du gain de référence
    int ga_off_standard = (int) ((int) indiceRefGain * this.tableStep); // Indice du gain de référence
    double ga_off = (tension_pref[tension_pref.length-ga_off_standard] - tension_pref[tension_pref.length-(ga_off_standard+1)]);
    // The reference offset is negated, rounded and scaled by 10. For example, ga_off = -1.2 gives
    // 10, which shortens geloReelle by 10 entries.
    int pas_geloReelle=(int) Math.round(ga_off * -1.0) * 10;
    double[] geloReelle    = new double[tension_pref.length-pas_geloReelle];
    double[] tension_pref_decalage= new double [tension_pref.length];
    short[] geloRecalee = new short[geloReelle.length];

    // La table reste inchangée si les tensions de référence correspondent déjà aux index de gain
    boolean onPrendLesIndex=true;
    for (int i = 0 ; i< tension_pref.length ;i++){
      // Gains run from n-1 down to 0 over the step. For example, n = 6 and step 1 give
      // 5,4,3,2,1,0, and the file table is reversed to match.
      gain_pref[i] = ((tension_pref.length-1)-i)/this.tableStep; //On met la courbe dans le sens croissant.
      tab_tension_gain[i] = tab_tension[(tension_pref.length -1)-i]; //On met la courbe dans le sens croissant.

      tension_pref_decalage[i] = tension_pref[i]+ ga_off; //On décale la courbe de la valeur du gain de reference

      // If every reference voltage is within 0.01 of its gain, the file table is kept as is.
      if( MathUtil.compare(tension_pref[i], gain_pref[i], 1e-2 )!=0){
        onPrendLesIndex=false;
      }
    }

    if (onPrendLesIndex==false){
      // Gains décalés du pas de recalage (division entière)
      for (int i = 0 ; i< geloReelle.length ;i++){
        // Integer division turns the scaled step back into whole gain units, so 10 / 10 = 1.
        geloReelle[i] = gain_pref[i] - pas_geloReelle / 10;
      }

      //------------------------------------
      // Ré-affectation de la géloi
      //------------------------------------
      tensionReORdonnee[0] = (short) (int) tab_tension_gain[0];
      for(int i = 1; i < geloTemporaire.length - ga_off_standard; i++) {
        geloTemporaire[i] = (short) (int) interpolate(tension_pref, tab_tension_gain, gain_pref[i]);
        tensionReORdonnee[i] = geloTemporaire[i];
      }
      for(int i = geloRecalee.length - ga_off_standard; i < geloRecalee.length; i++) {
        geloRecalee[i] = (short) (int) interpolate(tension_pref_decalage, tab_tension_gain, geloReelle[i]);
        tensionReORdonnee[i + pas_geloReelle] = geloRecalee[i];
      }
      // Reversed back to file order before being stored as the current table; each value is also
      // printed to standard output.
      for (int index = 0 ; index <tension_pref.length ; index++){
        geloFinal[index]=tensionReORdonnee[tension_pref.length-1-index];
        System.out.println(geloFinal[index]);
      }

      this.calibrationTable = geloFinal;
      return geloFinal;
    }
    this.calibrationTable = tab_tension;
    return tab_tension;
  }

  /**
   * Régénération de la géloï de conv par interpolation des tensions de référence.
   * Si les tensions de référence correspondent déjà aux index de gain, la table par défaut est conservée.
   * La dernière tension de référence est forcée à 0.
   */
  public short[] linearizeTableConv(double[] tension_pref, double ga_off_standard, File fichierCalibConvVHT, boolean lissageCalib)
  {
    short[] tab_tension = new DefaultCalibrationValuesShort(fichierCalibConvVHT).getData();

    double[] gain_pref = new double[tension_pref.length];
    double[] tab_tension_gain = new double[tension_pref.length]; // Table de tension reordonnée dans l'ordre croissant des gains
    short[] tabCalib = new short[tension_pref.length]; // géloï de linéarisation, sous forme croissante des gains
    short[] tabCalib_LIN = new short[tension_pref.length]; // géloï de linéarisation finale, sous forme inversée


    // Writes into the caller's array, so the caller sees its last element set to 0 afterwards.
    tension_pref[tension_pref.length-1] = 0; // Forcage de la dernière tension de référence à 0
    boolean onPrendLesIndex = true;

    for (int i = 0 ; i< tension_pref.length ;i++){
      // Same gain grid and reversed file table as the PA version.
      gain_pref[i] = (tension_pref.length-1-i)/this.tableStep;
      tab_tension_gain[i] = tab_tension[tension_pref.length -1-i]; //On met la courbe dans le sens croissant.

      if( MathUtil.compare(tension_pref[i], gain_pref[i], 1e-2 )!=0){
        onPrendLesIndex = false;
      }

    }

    // Only when the references differ from the index grid is the table rebuilt, by interpolating
    // the file values at each gain and then reversing back to file order.
    if (onPrendLesIndex == false){
      tabCalib[0] = (short) (int) tab_tension_gain[0];
      for (int i = 1 ; i<=  tension_pref.length-1 ;i++){
        tabCalib[i] = (short) (int) interpolate(tension_pref, tab_tension_gain, gain_pref[i]);
      }
      for (int i = 0 ; i<tension_pref.length ;i++){
        tabCalib_LIN[i]=tabCalib[tension_pref.length-1-i];
      }
      this.calibrationTable = tabCalib_LIN;
      return tabCalib_LIN;
    }

    this.calibrationTable = tab_tension;
    return tab_tension;
  }


  /**
   * x must be in decreasing order: the search takes the first i with x[i] >= xi >= x[i+1]. If no
   * interval matches, the first one is used, which extrapolates.
   */
  public static double interpolate(double[] x, double[] y, double xi) {
    // Vérifier que les tableaux x et y ont la même taille
    if (x.length != y.length || x.length < 2) {
      throw new IllegalArgumentException("Les tableaux x et y doivent avoir la m\u00eame taille et contenir au moins 2 points.");
    }

    // Trouver l'intervalle dans lequel xi se situe (premier intervalle par défaut)
    int i = 0;
    for ( int iTemp = 0; iTemp < (x.length-1); iTemp++ )
    {
      if ((xi <= x[iTemp]) && (xi >= x[iTemp+1]))
      {
        i = iTemp;
        break;
      }
    }

    // Vérifier si xi est en dehors de l'intervalle défini par x
    if (i == -1) {
      throw new IllegalArgumentException("xi est en dehors de l'intervalle d\u00e9fini par x.");
    }

    // Récupérer les deux points nécessaires à l'interpolation
    double x0 = x[i];
    // A negative lower bound is treated as 0 before interpolating.
    double x1=0.; // Une borne négative est ramenée à 0
    if (x[i+1]>=0){
      x1=x[i+1];
    }

    double y0 = y[i];
    double y1 = y[i + 1];
    // Si les deux valeurs de y sont égales, on prend le point suivant
    if (y0==y1 && i + 2 < y.length){
      y1=y[i + 2];
    }

    // Calculer la valeur interpolée
    double yi = y0 + (y1 - y0) * (xi - x0) / (x1 - x0);

    return yi;
  }

}
