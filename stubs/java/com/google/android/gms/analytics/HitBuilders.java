// Stand-in for Google Analytics v4's com.google.android.gms.analytics.HitBuilders (Play services
// device SDK). Hits are maps of Measurement Protocol parameters ("&t", "&ec", "&pr1id", ...).
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<String, String>();
        private final List<Product> products = new ArrayList<Product>();
        private final Map<String, List<Product>> impressions = new LinkedHashMap<String, List<Product>>();
        private ProductAction productAction;

        protected HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        /**
         * Protected here, so only the EventBuilder setters reach it; the SDK's HitBuilder.set is
         * public.
         */
        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            products.add(product);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            productAction = action;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addImpression(Product product, String impressionList) {
            List<Product> list = impressions.get(impressionList);
            if (list == null) {
                list = new ArrayList<Product>();
                impressions.put(impressionList, list);
            }
            list.add(product);
            return (T) this;
        }

        /**
         * Builds from the parameters, products, impressions and action only; the SDK's builder
         * also has custom dimensions, metrics and promotions.
         */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>(params);
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).toParams("&pr" + (i + 1)));
            }
            int l = 1;
            for (Map.Entry<String, List<Product>> list : impressions.entrySet()) {
                hit.put("&il" + l + "nm", list.getKey());
                for (int i = 0; i < list.getValue().size(); i++) {
                    hit.putAll(list.getValue().get(i).toParams("&il" + l + "pi" + (i + 1)));
                }
                l++;
            }
            if (productAction != null) {
                hit.putAll(productAction.toParams());
            }
            return hit;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }
    }
}
