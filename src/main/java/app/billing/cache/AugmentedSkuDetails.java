/*
 * Immutable value object for one cached billing product: whether it can be bought, its product id,
 * type, price, title, description and the raw JSON it came from. AugmentedSkuDetailsDaoImpl binds
 * these seven fields by position into its insert statement and rebuilds instances from cursor
 * columns by name. equals, hashCode and toString all cover the same seven fields, so two instances
 * holding the same data are interchangeable as map keys or set members.
 */
package app.billing.cache;

import java.util.Objects;

public final class AugmentedSkuDetails {
    private final boolean canPurchase;
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;
    private final String originalJson;

    public AugmentedSkuDetails(boolean canPurchase, String sku, String type, String price, String title,
            String description, String originalJson) {
        this.canPurchase = canPurchase;
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
    }

    public final boolean getCanPurchase() {
        return canPurchase;
    }

    public final String getDescription() {
        return description;
    }

    public final String getOriginalJson() {
        return originalJson;
    }

    public final String getPrice() {
        return price;
    }

    public final String getSku() {
        return sku;
    }

    /**
     * Same reference returns true at once; otherwise every one of the seven fields must match, and
     * Objects.equals counts two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof AugmentedSkuDetails) {
                AugmentedSkuDetails other = (AugmentedSkuDetails) o;
                if (canPurchase == other.canPurchase && Objects.equals(sku, other.sku)
                        && Objects.equals(type, other.type) && Objects.equals(price, other.price)
                        && Objects.equals(title, other.title) && Objects.equals(description, other.description)
                        && Objects.equals(originalJson, other.originalJson)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Starts from 1 or 0 for the flag, then for each string multiplies by 31 and adds its
        // hash, with null adding 0. With canPurchase true and all strings null, the result is
        // 1·31⁶ = 887503681. Using the same fields as equals keeps equal objects hashing equal.
        int result = canPurchase ? 1 : 0;
        result = result * 31 + (sku != null ? sku.hashCode() : 0);
        result = result * 31 + (type != null ? type.hashCode() : 0);
        result = result * 31 + (price != null ? price.hashCode() : 0);
        result = result * 31 + (title != null ? title.hashCode() : 0);
        result = result * 31 + (description != null ? description.hashCode() : 0);
        result = result * 31 + (originalJson != null ? originalJson.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The full originalJson is included, so the text can be long.
        return "AugmentedSkuDetails(canPurchase=" + canPurchase + ", sku=" + sku + ", type=" + type + ", price=" + price
                + ", title=" + title + ", description=" + description + ", originalJson=" + originalJson + ")";
    }
}
