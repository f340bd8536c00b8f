/*
 * A serializable type with no fields, only a no-argument constructor.
 */
package unnamed;

import java.io.Serializable;

/**
 * 培训模式
 */
public class TrainMode implements Serializable {

	public TrainMode() {

	}

}
