/*
 * Holds the mutable sku, price and currency of one product, in the form YooKassaBilling reads
 * them.
 */
package com.quanevo.bfg.placeholder.billing

class StoreItem(var sku: String, var price: String, var currency: String)
