/* Stand-in for the host runtime's VSComponent: marks the components of a VirtualSpace (fields, tables, actions). */
package com.galvedor.prop.vs;

public interface VSComponent {
}
