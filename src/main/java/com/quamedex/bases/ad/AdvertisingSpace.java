package com.quamedex.bases.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad slot as the server described it: its marketing and default adverts, and the adverts to
 * show now. Its source tells where it came from: "network_success_update",
 * "network_success_no_update" (the cached adverts, still current), "cache" (the network failed),
 * "adv_closed", "blacklist" or "unknown".
 */
public class AdvertisingSpace {

    private final String asId;
    private final String sourceType;
    private final int closeDuration;
    private final boolean fixed;
    private final List<Advert> marketingAdverts;
    private final List<Advert> defaultAdverts;
    private List<Advert> adverts;

    AdvertisingSpace(String asId, String sourceType, int closeDuration, boolean fixed,
                     List<Advert> marketingAdverts, List<Advert> defaultAdverts) {
        this.asId = asId;
        this.sourceType = sourceType;
        this.closeDuration = closeDuration;
        this.fixed = fixed;
        this.marketingAdverts = marketingAdverts;
        this.defaultAdverts = defaultAdverts;
        // Marketing adverts come first; a fixed slot shows one advert at a time.
        List<Advert> shown = marketingAdverts.isEmpty() ? defaultAdverts : marketingAdverts;
        this.adverts = new ArrayList<>(fixed && shown.size() > 1 ? shown.subList(0, 1) : shown);
    }

    public String getAsId() {
        return asId;
    }

    public String getSourceType() {
        return sourceType;
    }

    /** Seconds after the user closed this slot during which it shows nothing. */
    public int getCloseDuration() {
        return closeDuration;
    }

    /** Whether the slot shows one advert, trying the next one when its image fails to load. */
    public boolean isFixed() {
        return fixed;
    }

    public List<Advert> getMarketingAdverts() {
        return marketingAdverts;
    }

    public List<Advert> getDefaultAdverts() {
        return defaultAdverts;
    }

    /** The adverts to show. */
    public List<Advert> getAdverts() {
        return adverts;
    }

    public void setAdverts(List<Advert> adverts) {
        this.adverts = adverts;
    }

    @Override
    public String toString() {
        return "AdvertisingSpace{asId='" + asId + "', sourceType='" + sourceType + "', adverts=" + adverts + '}';
    }
}
