/*
 * Envelope pairing the shared Meta and Pagination with rate-and-review data.
 */
package com.quavidor.classic.model;

public class RateAndReviewResponse {
    public Meta meta;
    public RateAndReviewData data;
    public Pagination pagination;

}
