/* Stand-in for the host runtime's IResultSetProcessor: a user class interface, named by class name only. */
package com.galvedor.db.api;

/**
 * Implemented by a user class that processes the result set of a SELECT.
 */
public interface IResultSetProcessor {
}
