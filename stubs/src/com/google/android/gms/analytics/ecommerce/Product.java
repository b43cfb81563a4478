// Stand-in for Google Analytics' ecommerce Product: the product's fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Google Analytics' Product, this stub has no setters for list position or custom
 * dimensions and metrics.
 */
public class Product {
    private final Map<String, String> fields = new HashMap<>();

    private Product put(String key, Object value) {
        fields.put(key, String.valueOf(value));
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setBrand(String brand) {
        return put("br", brand);
    }

    public Product setPrice(double price) {
        return put("pr", price);
    }

    public Product setVariant(String variant) {
        return put("va", variant);
    }

    public Product setQuantity(int quantity) {
        return put("qt", quantity);
    }

    public Product setCouponCode(String couponCode) {
        return put("cc", couponCode);
    }

    public Map<String, String> build(String prefix) {
        Map<String, String> built = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) built.put(prefix + field.getKey(), field.getValue());
        return built;
    }
}
