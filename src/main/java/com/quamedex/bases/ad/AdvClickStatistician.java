package com.quamedex.bases.ad;

/**
 * Records a click on an advert: whether it was a touch, and where it led.
 */
public interface AdvClickStatistician {

    void statistics(boolean touch, String jump);
}
