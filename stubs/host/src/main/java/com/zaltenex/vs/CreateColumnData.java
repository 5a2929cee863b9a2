/* Stand-in for the host IDE's CreateColumnData: the name, type, nullability and description of a VS table column to create. */
package com.zaltenex.vs;

import com.galvedor.Value;

public class CreateColumnData {
	/** The column name; made valid and unique by EditorVSTable.createTable. */
	public String name;
	public final Value.Type type;
	public final boolean nullable;
	public final String description;

	public CreateColumnData(String name, Value.Type type, boolean nullable, String description) {
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.description = description;
	}
}
