/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no public registry
 * serves: only the members that this app calls, backed by the store stand-in PlayStore.
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    private final String productId;

    private BillingFlowParams(String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductId() {
        return productId;
    }

    public static class Builder {
        private String productId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            productId = skuDetails.getSku();
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            // Only the first entry's product id is kept, so any further entries are dropped and an
            // empty list throws IndexOutOfBoundsException; the Play library keeps the whole list.
            productId = list.get(0).productDetails.getProductId();
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productId);
        }
    }

    public static class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
