/* Stand-in for the host runtime's IQueryStatementInput: a user class interface, named by class name only. */
package com.galvedor.db.api;

/**
 * Implemented by a user class that provides the input values of a database transaction.
 */
public interface IQueryStatementInput {
}
