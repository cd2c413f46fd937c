/*
 * Holds one purchase outcome: server response, success flag and error.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import app.model.ApiError;

import app.model.ApiResponse;

public class PurchaseResult {
    ApiResponse response;
    boolean succeeded;
    ApiError error;
}
