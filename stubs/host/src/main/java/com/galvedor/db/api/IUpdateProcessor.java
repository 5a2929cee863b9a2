/* Stand-in for the host runtime's IUpdateProcessor: a user class interface, named by class name only. */
package com.galvedor.db.api;

/**
 * Implemented by a user class that processes the update count of an INSERT, UPDATE or DELETE.
 */
public interface IUpdateProcessor {
}
