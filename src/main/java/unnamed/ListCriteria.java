/*
 * Empty serializable type with only a no-argument constructor and no fields.
 */
package unnamed;

import java.io.Serializable;

/**
 * 查询条件
 */
public class ListCriteria implements Serializable {

	public ListCriteria() {

	}

}
