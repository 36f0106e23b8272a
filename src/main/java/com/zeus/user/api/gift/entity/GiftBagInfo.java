/*
 * Gift entry holding an id and a count. Identity depends on the id alone, so lists and sets treat
 * two entries for the same gift as one.
 */
package com.zeus.user.api.gift.entity;

import java.util.Objects;

/**
 * <p>描述：礼包，同一giftId视为同一礼包</p>
 */
public class GiftBagInfo {

    private String giftId;
    private int count;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // count is ignored, so {a,3} equals {a,5}; combining counts has to be done separately.
        return o instanceof GiftBagInfo && Objects.equals(giftId, ((GiftBagInfo) o).giftId);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, which keeps it consistent with equals; a null id hashes to 0.
        return Objects.hashCode(giftId);
    }
}
