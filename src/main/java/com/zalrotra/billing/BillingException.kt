package com.zalrotra.billing

/** A failure of the store: no connection, or no products or purchases where some were expected. */
class BillingException(message: String) : Exception(message)
