/*
 * Both accessors throw a NullPointerException on every call, because "throw null" throws that
 * exception.
 */
package app.executor.model;

import java.util.List;

public class MetricsSnapshot {
    public List<Object> getItems() {
		throw null;
	}
    public double getAmount() {
		throw null;
	}
}
