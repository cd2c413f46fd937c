/*
 * A predicate that decides whether an ApiResponse passes a traffic-item filter.
 */
package app.user;

import app.model.ApiResponse;

public interface TrafficItemFilter {
    boolean matches(ApiResponse response);
}
